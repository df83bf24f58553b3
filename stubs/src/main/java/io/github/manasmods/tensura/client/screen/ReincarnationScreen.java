// Stand-in for the host class io.github.manasmods.tensura.client.screen.ReincarnationScreen: only the members this project calls.
package io.github.manasmods.tensura.client.screen;

public class ReincarnationScreen {
}
