// Stand-in for Minecraft's StructureManager: a level's view of its structure starts (no structures are
// generated in the stand-in, so it knows of none).
package net.minecraft.world.level;

public class StructureManager {
}
