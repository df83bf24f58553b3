// Stand-in for the host class io.github.manasmods.tensura.ability.magic.Element: only the members this project calls.
package io.github.manasmods.tensura.ability.magic;

public class Element {
}
