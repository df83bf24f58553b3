// Stand-in for the host class net.minecraft.world.level.BlockGetter: only the members this project calls.
package net.minecraft.world.level;

public interface BlockGetter {
}
