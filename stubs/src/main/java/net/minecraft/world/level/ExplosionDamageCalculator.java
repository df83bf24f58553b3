// Stand-in for the host class net.minecraft.world.level.ExplosionDamageCalculator: only the members this project calls.
package net.minecraft.world.level;

public class ExplosionDamageCalculator {
}
