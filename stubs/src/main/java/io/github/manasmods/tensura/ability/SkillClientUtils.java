// Stand-in for the host class io.github.manasmods.tensura.ability.SkillClientUtils: only the members this project calls.
package io.github.manasmods.tensura.ability;

public class SkillClientUtils {
    public static class XrayType {
    }
}
