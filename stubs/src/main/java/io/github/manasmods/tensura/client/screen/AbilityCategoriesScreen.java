// Stand-in for the host class io.github.manasmods.tensura.client.screen.AbilityCategoriesScreen: only the members this project calls.
package io.github.manasmods.tensura.client.screen;

public class AbilityCategoriesScreen {
    public static class AbilityType {
    }
}
