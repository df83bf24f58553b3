// Stand-in for the host class io.github.manasmods.tensura.race.TensuraRace: only the members this project calls.
package io.github.manasmods.tensura.race;

public class TensuraRace {
}
