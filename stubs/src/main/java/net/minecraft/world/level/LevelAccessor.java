// Stand-in for the host class net.minecraft.world.level.LevelAccessor: only the members this project calls.
package net.minecraft.world.level;

public interface LevelAccessor extends BlockGetter {
}
