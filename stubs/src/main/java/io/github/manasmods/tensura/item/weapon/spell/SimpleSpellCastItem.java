// Stand-in for the host class io.github.manasmods.tensura.item.weapon.spell.SimpleSpellCastItem: only the members this project calls.
package io.github.manasmods.tensura.item.weapon.spell;

public class SimpleSpellCastItem {
}
