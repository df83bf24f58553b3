// Stand-in for Minecraft's RelativeMovement: which teleport coordinates are relative to the current ones.
package net.minecraft.world.entity;

public enum RelativeMovement {
}
