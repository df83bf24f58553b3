// Stand-in for the host class io.github.manasmods.tensura.item.weapon.SimpleSwordItem: only the members this project calls.
package io.github.manasmods.tensura.item.weapon;

public class SimpleSwordItem {
    public static class SwordModifier {
    }
}
