// Stand-in for NeoForge's EffectCures: the cures NeoForge names.
package net.neoforged.neoforge.common;

public final class EffectCures {
    private EffectCures() {}

    /** Drinking milk. */
    public static final EffectCure MILK = EffectCure.get("milk");
}
