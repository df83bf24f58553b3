// Stand-in for the host class io.github.manasmods.tensura.menu.ReincarnationMenu: only the members this project calls.
package io.github.manasmods.tensura.menu;

public class ReincarnationMenu {
}
