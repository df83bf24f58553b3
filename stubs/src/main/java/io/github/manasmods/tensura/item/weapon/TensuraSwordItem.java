// Stand-in for the host class io.github.manasmods.tensura.item.weapon.TensuraSwordItem: only the members this project calls.
package io.github.manasmods.tensura.item.weapon;

public class TensuraSwordItem {
}
