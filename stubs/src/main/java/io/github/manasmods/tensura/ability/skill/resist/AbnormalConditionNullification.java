// Stand-in for the host class io.github.manasmods.tensura.ability.skill.resist.AbnormalConditionNullification: only the members this project calls.
package io.github.manasmods.tensura.ability.skill.resist;

public class AbnormalConditionNullification {
}
