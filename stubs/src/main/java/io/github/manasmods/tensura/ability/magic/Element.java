// Stand-in for Tensura's Element: the elements magic and spirits belong to.
package io.github.manasmods.tensura.ability.magic;

public enum Element {
    FLAME, WATER, WIND, EARTH, SPACE, LIGHT, DARKNESS, HOLY
}
