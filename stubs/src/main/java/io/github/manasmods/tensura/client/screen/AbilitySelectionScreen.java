// Stand-in for the host class io.github.manasmods.tensura.client.screen.AbilitySelectionScreen: only the members this project calls.
package io.github.manasmods.tensura.client.screen;

public class AbilitySelectionScreen {
}
