// Stand-in for the host class io.github.manasmods.tensura.race.template.EvolutionRequirement: only the members this project calls.
package io.github.manasmods.tensura.race.template;

public class EvolutionRequirement {
    public static class AbilityRequirement {
    }
}
