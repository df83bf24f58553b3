// Stand-in for the host class io.github.manasmods.manascore.race.impl.RaceStorage: only the members this project calls.
package io.github.manasmods.manascore.race.impl;

public class RaceStorage {
}
