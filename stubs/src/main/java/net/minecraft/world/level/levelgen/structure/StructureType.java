// Stand-in for the host class net.minecraft.world.level.levelgen.structure.StructureType: only the members this project calls.
package net.minecraft.world.level.levelgen.structure;

public class StructureType<T> {
}
