// Stand-in for the host class net.minecraft.world.phys.BlockHitResult: only the members this project calls.
package net.minecraft.world.phys;

public class BlockHitResult extends HitResult {
}
