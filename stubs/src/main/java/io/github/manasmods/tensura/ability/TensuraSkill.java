// Stand-in for the host class io.github.manasmods.tensura.ability.TensuraSkill: only the members this project calls.
package io.github.manasmods.tensura.ability;

public class TensuraSkill {
}
