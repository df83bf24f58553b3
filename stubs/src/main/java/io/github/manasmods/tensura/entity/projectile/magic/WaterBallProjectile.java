// Stand-in for the host class io.github.manasmods.tensura.entity.projectile.magic.WaterBallProjectile: only the members this project calls.
package io.github.manasmods.tensura.entity.projectile.magic;

public class WaterBallProjectile {
}
