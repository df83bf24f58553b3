// Stand-in for the host class net.minecraft.world.phys.EntityHitResult: only the members this project calls.
package net.minecraft.world.phys;

public class EntityHitResult extends HitResult {
}
