// Stand-in for the host class net.minecraft.world.level.ServerLevelAccessor: only the members this project calls.
package net.minecraft.world.level;

public interface ServerLevelAccessor extends LevelAccessor {
}
