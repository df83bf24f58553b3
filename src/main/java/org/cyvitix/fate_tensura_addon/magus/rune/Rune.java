package org.cyvitix.fate_tensura_addon.magus.rune;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The 26 rune-bearing forms - the 24 Elder Futhark runes plus the two primordial runes
 * {@link #DEATH} and {@link #PUNISHMENT}. Each rune carries one or more {@link Interp}s.
 */
public enum Rune {
    /**
     * Declaration order matters because RuneBolts passes ordinal() as the glyph index, so
     * reordering changes the glyph drawn.
     */
    FEHU,      // ᚠ - leverage, fortune
    URUZ,      // ᚢ - the wild, the aurochs
    THURISAZ,  // ᚦ - the thorn, the giant
    ANSUZ,     // ᚨ - the breath of Odin
    RAIDO,     // ᚱ - the road, the journey
    KENAZ,     // ᚲ - the torch, the crack
    GEBO,      // ᚷ - the gift
    WUNJO,     // ᚹ - joy
    HAGALAZ,   // ᚺ - hail
    NAUTHIZ,   // ᚾ - need, resistance
    ISA,       // ᛁ - ice, stasis
    JERA,      // ᛃ - the harvest, the wheel of the year
    EIHWAZ,    // ᛇ - the yew, the axis mundi
    PERTHRO,   // ᛈ - the hidden, the lot
    ALGIZ,     // ᛉ - the shield
    SOWILO,    // ᛊ - sun, victory
    TIWAZ,     // ᛏ - Tyr, sacrifice
    BERKANAN,  // ᛒ - the birch, new growth
    EHWAZ,     // ᛖ - the horse, partnership
    MANNAZ,    // ᛗ - the kinship
    LAGUZ,     // ᛚ - the sea
    INGUZ,     // ᛜ - potential
    DAGAZ,     // ᛞ - day, breakthrough
    OTHALA,    // ᛟ - heritage, the home
    DEATH,     // primordial - death
    PUNISHMENT;// primordial - punishment

    /**
     * The 24 ordinary runes in the order mastery reveals them. Primordial runes
     * ({@link #DEATH}, {@link #PUNISHMENT}) stand <em>outside</em> this order and are never
     * revealed by mastery.
     */
    public static final Rune[] ORDER = {
            ANSUZ, KENAZ, ALGIZ, TIWAZ, EHWAZ, BERKANAN, ISA, SOWILO,
            URUZ, RAIDO, NAUTHIZ, LAGUZ, THURISAZ, HAGALAZ, FEHU, JERA,
            WUNJO, EIHWAZ, PERTHRO, GEBO, MANNAZ, INGUZ, DAGAZ, OTHALA
    };

    /** Runes already known at zero mastery. */
    public static final int STARTING = 8;

    /** The primordial runes stand apart from the ordinary alphabet. */
    public boolean primordial() {
        return this == DEATH || this == PUNISHMENT;
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public MutableComponent displayName() {
        return Component.translatable("fate_tensura_addon.rune." + id());
    }

    /** The rune's translated meaning. */
    public MutableComponent meaning() {
        return Component.translatable("fate_tensura_addon.rune." + id() + ".meaning");
    }

    /** Every {@link Interp} that belongs to this rune. */
    public List<Interp> interpretations() {
        List<Interp> out = new ArrayList<>();
        // This builds a new list on each call, in Interp declaration order. A rune with no Interp
        // gives an empty list.
        for (Interp i : Interp.values()) if (i.rune == this) out.add(i);
        return out;
    }

    public static Rune byId(String id) {
        // An unknown or null id returns null.
        for (Rune r : values()) if (r.id().equals(id)) return r;
        return null;
    }

    /** How many runes of {@link #ORDER} a mastery reveals. */
    public static int knownCount(double mastery) {
        // ORDER has 24 runes and STARTING is 8, so mastery spreads 16 more. Mastery 0 gives 8, 0.5
        // gives 16, and 1.0 or more is capped at 24. The 1e-6 stops a product like 2.9999999
        // flooring to 2.
        return Math.min(ORDER.length, STARTING + (int) Math.floor(mastery * (ORDER.length - STARTING) + 1.0e-6));
    }

    /** Whether this rune is known at this mastery. Primordial runes never are. */
    public static boolean known(Rune rune, double mastery) {
        // Primordial runes are not in ORDER, so the loop would also return false; this check just
        // answers early.
        if (rune.primordial()) return false;
        var known = knownCount(mastery);
        // Only the first known entries are scanned. knownCount never exceeds ORDER.length, so the
        // index stays in bounds.
        for (var i = 0; i < known; i++) if (ORDER[i] == rune) return true;
        return false;
    }
}
