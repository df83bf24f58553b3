// Stand-in for the host class io.github.manasmods.tensura.entity.projectile.ThrownItemProjectile: only the members this project calls.
package io.github.manasmods.tensura.entity.projectile;

public class ThrownItemProjectile {
}
