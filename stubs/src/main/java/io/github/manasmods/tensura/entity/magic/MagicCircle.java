// Stand-in for the host class io.github.manasmods.tensura.entity.magic.MagicCircle: only the members this project calls.
package io.github.manasmods.tensura.entity.magic;

public class MagicCircle {
}
