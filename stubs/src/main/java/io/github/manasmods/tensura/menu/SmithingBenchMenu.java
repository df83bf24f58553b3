// Stand-in for the host class io.github.manasmods.tensura.menu.SmithingBenchMenu: only the members this project calls.
package io.github.manasmods.tensura.menu;

public class SmithingBenchMenu {
}
