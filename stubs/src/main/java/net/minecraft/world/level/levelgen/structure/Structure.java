// Stand-in for Minecraft's Structure: a kind of generated structure (no world generation runs in the stand-in).
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure {
}
