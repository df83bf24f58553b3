// Stand-in for the host class io.github.manasmods.tensura.client.screen.widgets.SimpleButton: only the members this project calls.
package io.github.manasmods.tensura.client.screen.widgets;

public class SimpleButton {
}
