// Stand-in for the host class io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic: only the members this project calls.
package io.github.manasmods.tensura.ability.magic.spiritual;

public class SpiritualMagic {
    public static class SpiritLevel {
    }
}
