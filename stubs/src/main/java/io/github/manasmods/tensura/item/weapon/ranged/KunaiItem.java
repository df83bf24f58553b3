// Stand-in for the host class io.github.manasmods.tensura.item.weapon.ranged.KunaiItem: only the members this project calls.
package io.github.manasmods.tensura.item.weapon.ranged;

public class KunaiItem {
}
