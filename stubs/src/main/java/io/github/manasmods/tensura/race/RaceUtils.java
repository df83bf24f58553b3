// Stand-in for the host class io.github.manasmods.tensura.race.RaceUtils: only the members this project calls.
package io.github.manasmods.tensura.race;

public class RaceUtils {
}
