// Stand-in for the host class io.github.manasmods.tensura.ability.SkillUtils: only the members this project calls.
package io.github.manasmods.tensura.ability;

public class SkillUtils {
}
