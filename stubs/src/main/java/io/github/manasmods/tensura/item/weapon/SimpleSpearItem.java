// Stand-in for the host class io.github.manasmods.tensura.item.weapon.SimpleSpearItem: only the members this project calls.
package io.github.manasmods.tensura.item.weapon;

public class SimpleSpearItem {
}
