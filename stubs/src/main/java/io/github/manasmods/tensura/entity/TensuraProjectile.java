// Stand-in for the host class io.github.manasmods.tensura.entity.TensuraProjectile: only the members this project calls.
package io.github.manasmods.tensura.entity;

public class TensuraProjectile {
}
