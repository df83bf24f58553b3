// Stand-in for Minecraft's StructurePieceSerializationContext: what saving and loading pieces may look up
// (nothing the stand-in's pieces need).
package net.minecraft.world.level.levelgen.structure.pieces;

public final class StructurePieceSerializationContext {
}
