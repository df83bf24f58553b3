// Stand-in for the host class io.github.manasmods.tensura.entity.monster.PegasusEntity: only the members this project calls.
package io.github.manasmods.tensura.entity.monster;

public class PegasusEntity {
}
