// Stand-in for the host class io.github.manasmods.tensura.ability.skill.Skill: only the members this project calls.
package io.github.manasmods.tensura.ability.skill;

public class Skill {
    public static class SkillType {
    }
}
