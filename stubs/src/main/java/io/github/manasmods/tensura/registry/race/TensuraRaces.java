// Stand-in for the host class io.github.manasmods.tensura.registry.race.TensuraRaces: only the members this project calls.
package io.github.manasmods.tensura.registry.race;

public class TensuraRaces {
}
