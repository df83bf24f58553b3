// Stand-in for the host class io.github.manasmods.tensura.config.race.RaceConfig: only the members this project calls.
package io.github.manasmods.tensura.config.race;

public class RaceConfig {
    public static class Default {
    }
}
