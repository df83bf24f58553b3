// Stand-in for the host class io.github.manasmods.manascore.skill.api.SkillEvents: only the members this project calls.
package io.github.manasmods.manascore.skill.api;

public class SkillEvents {
}
