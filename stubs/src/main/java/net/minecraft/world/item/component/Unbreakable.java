// Stand-in for Minecraft's Unbreakable component: its presence stops a stack from wearing.
package net.minecraft.world.item.component;

public record Unbreakable(boolean showInTooltip) {
}
