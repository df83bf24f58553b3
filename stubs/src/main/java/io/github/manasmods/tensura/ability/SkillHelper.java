// Stand-in for the host class io.github.manasmods.tensura.ability.SkillHelper: only the members this project calls.
package io.github.manasmods.tensura.ability;

public class SkillHelper {
}
