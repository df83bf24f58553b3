// Stand-in for the host class io.github.manasmods.tensura.registry.skill.CommonSkills: only the members this project calls.
package io.github.manasmods.tensura.registry.skill;

public class CommonSkills {
}
