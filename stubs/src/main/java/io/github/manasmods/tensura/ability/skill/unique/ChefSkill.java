// Stand-in for the host class io.github.manasmods.tensura.ability.skill.unique.ChefSkill: only the members this project calls.
package io.github.manasmods.tensura.ability.skill.unique;

public class ChefSkill {
}
