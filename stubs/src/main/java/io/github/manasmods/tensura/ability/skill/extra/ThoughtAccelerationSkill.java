// Stand-in for the host class io.github.manasmods.tensura.ability.skill.extra.ThoughtAccelerationSkill: only the members this project calls.
package io.github.manasmods.tensura.ability.skill.extra;

public class ThoughtAccelerationSkill {
}
