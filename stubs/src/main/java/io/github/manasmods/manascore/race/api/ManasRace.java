// Stand-in for the host class io.github.manasmods.manascore.race.api.ManasRace: only the members this project calls.
package io.github.manasmods.manascore.race.api;

public class ManasRace {
    public static class Difficulty {
    }
}
