// Stand-in for the host class io.github.manasmods.manascore.skill.impl.TickingSkill: only the members this project calls.
package io.github.manasmods.manascore.skill.impl;

public class TickingSkill {
}
