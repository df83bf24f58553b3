// Stand-in for the host class io.github.manasmods.tensura.entity.monster.SlimeEntity: only the members this project calls.
package io.github.manasmods.tensura.entity.monster;

public class SlimeEntity {
}
