// Stand-in for the host class io.github.manasmods.tensura.ability.skill.common.ThoughtCommunicationSkill: only the members this project calls.
package io.github.manasmods.tensura.ability.skill.common;

public class ThoughtCommunicationSkill {
}
