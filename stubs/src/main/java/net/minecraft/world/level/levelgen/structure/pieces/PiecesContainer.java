// Stand-in for the host class net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer: only the members this project calls.
package net.minecraft.world.level.levelgen.structure.pieces;

public class PiecesContainer {
}
