// Stand-in for Tensura's Alignment: which side a being is on.
package io.github.manasmods.tensura.storage;

public enum Alignment {
    NEUTRAL, MAJIN
}
