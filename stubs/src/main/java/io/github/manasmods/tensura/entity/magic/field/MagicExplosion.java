// Stand-in for the host class io.github.manasmods.tensura.entity.magic.field.MagicExplosion: only the members this project calls.
package io.github.manasmods.tensura.entity.magic.field;

public class MagicExplosion {
}
