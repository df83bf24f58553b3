// Stand-in for the host class io.github.manasmods.tensura.race.template.DefaultRace: only the members this project calls.
package io.github.manasmods.tensura.race.template;

public class DefaultRace {
}
