// Stand-in for the host class io.github.manasmods.tensura.config.ability.skill.ExtraSkillConfig: only the members this project calls.
package io.github.manasmods.tensura.config.ability.skill;

public class ExtraSkillConfig {
    public static class ThoughtAcceleration {
    }
}
