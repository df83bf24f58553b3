// Stand-in for NeoForge's EffectCure: a named way of curing mob effects (milk, a totem...); one
// instance per name.
package net.neoforged.neoforge.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class EffectCure {
    private static final Map<String, EffectCure> CURES = new ConcurrentHashMap<>();

    private final String name;

    private EffectCure(String name) {
        this.name = name;
    }

    /** The cure of that name, made on first use. */
    public static EffectCure get(String name) {
        return CURES.computeIfAbsent(name, EffectCure::new);
    }

    @Override
    public String toString() {
        return "EffectCure[" + name + "]";
    }
}
