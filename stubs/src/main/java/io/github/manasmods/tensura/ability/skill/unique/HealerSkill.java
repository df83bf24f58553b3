// Stand-in for the host class io.github.manasmods.tensura.ability.skill.unique.HealerSkill: only the members this project calls.
package io.github.manasmods.tensura.ability.skill.unique;

public class HealerSkill {
}
