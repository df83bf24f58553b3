// Stand-in for the host class io.github.manasmods.tensura.ability.magic.Magic: only the members this project calls.
package io.github.manasmods.tensura.ability.magic;

public class Magic {
}
