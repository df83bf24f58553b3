// Stand-in for the host class io.github.manasmods.tensura.ability.skill.intrinsic.CharmSkill: only the members this project calls.
package io.github.manasmods.tensura.ability.skill.intrinsic;

public class CharmSkill {
}
