// Stand-in for the host class net.minecraft.world.level.WorldGenLevel: only the members this project calls.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
}
