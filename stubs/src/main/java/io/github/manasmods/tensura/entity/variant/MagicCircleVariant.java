// Stand-in for Tensura's MagicCircleVariant: the look of a casting circle, one per school of magic.
package io.github.manasmods.tensura.entity.variant;

public enum MagicCircleVariant {
    FLAME, WATER, WIND, EARTH, SPACE, LIGHT, DARK, HOLY, BARRIER, ENHANCEMENT, EXPLOSION, GRAVITY, MENTAL, RECOVERY,
    OTHERWORLDER, NECROMANCY, MISC
}
