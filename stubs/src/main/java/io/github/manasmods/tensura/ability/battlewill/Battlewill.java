// Stand-in for the host class io.github.manasmods.tensura.ability.battlewill.Battlewill: only the members this project calls.
package io.github.manasmods.tensura.ability.battlewill;

public class Battlewill {
}
