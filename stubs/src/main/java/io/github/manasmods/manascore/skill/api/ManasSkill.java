// Stand-in for the host class io.github.manasmods.manascore.skill.api.ManasSkill: only the members this project calls.
package io.github.manasmods.manascore.skill.api;

public class ManasSkill {
    public static class AttributeTemplate {
    }
}
