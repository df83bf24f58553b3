// Stand-in for the host class io.github.manasmods.tensura.entity.magic.ExplosionCircle: only the members this project calls.
package io.github.manasmods.tensura.entity.magic;

public class ExplosionCircle {
}
