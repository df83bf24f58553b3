// Stand-in for the host class io.github.manasmods.tensura.entity.projectile.magic.WindTornadoProjectile: only the members this project calls.
package io.github.manasmods.tensura.entity.projectile.magic;

public class WindTornadoProjectile {
}
