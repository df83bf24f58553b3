// Stand-in for the host class io.github.manasmods.tensura.registry.skill.ResistanceSkills: only the members this project calls.
package io.github.manasmods.tensura.registry.skill;

public class ResistanceSkills {
}
