// Stand-in for the host class net.minecraft.world.level.levelgen.structure.BoundingBox: only the members this project calls.
package net.minecraft.world.level.levelgen.structure;

public class BoundingBox {
}
