// Stand-in for the host class io.github.manasmods.tensura.ability.skill.resist.AbnormalConditionResistance: only the members this project calls.
package io.github.manasmods.tensura.ability.skill.resist;

public class AbnormalConditionResistance {
}
