package org.cyvitix.fate_tensura_addon.magus.rune;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Every interpretation a rune may take. Each is a {@link Rune} plus a {@link Nature}, element and rider.
 *
 * <p>A null {@code nature} marks a <em>modifier rune</em>.</p>
 */
public enum Interp {
    // ─── F · Fehu - leverage, wealth ─────────────────────────────────────────
    FEHU_MANA(Rune.FEHU, Nature.AID, Element.NONE, Rider.MANA),
    FEHU_FORTUNE(Rune.FEHU, Nature.AID, Element.NONE, Rider.FORTUNE),
    // ─── U · Uruz - the wild, the aurochs ──────────────────────────────────
    URUZ_MIGHT(Rune.URUZ, Nature.AID, Element.NONE, Rider.STRENGTH),
    URUZ_CREATION(Rune.URUZ, Nature.HARM, Element.NONE, Rider.KNOCK),
    // ─── Þ · Thurisaz - the thorn, the giant ──────────────────────────────
    THURISAZ_THORNS(Rune.THURISAZ, Nature.HARM, Element.THORN, Rider.BLEED),
    THURISAZ_RETALIATION(Rune.THURISAZ, Nature.AID, Element.NONE, Rider.RETALIATE),
    // ─── A · Ansuz - the breath of Odin ───────────────────────────────────
    ANSUZ_FIRE(Rune.ANSUZ, Nature.HARM, Element.FIRE, Rider.NONE),
    ANSUZ_THUNDER(Rune.ANSUZ, Nature.HARM, Element.THUNDER, Rider.NONE),
    ANSUZ_WIND(Rune.ANSUZ, Nature.HARM, Element.WIND, Rider.NONE),
    ANSUZ_SEA(Rune.ANSUZ, Nature.HARM, Element.WATER, Rider.NONE),
    ANSUZ_MAKE_KNOWN(Rune.ANSUZ, Nature.SENSE, Element.NONE, Rider.REVEAL),
    // ─── R · Raido - the road, the journey ────────────────────────────────
    RAIDO_SWIFTNESS(Rune.RAIDO, Nature.AID, Element.NONE, Rider.SPEED),
    RAIDO_PATH(Rune.RAIDO, Nature.MOVE, Element.NONE, Rider.NONE),
    // ─── K · Kenaz - the torch, the crack ─────────────────────────────────
    KENAZ_SIGHT(Rune.KENAZ, Nature.AID, Element.NONE, Rider.SIGHT),
    KENAZ_KINDLING(Rune.KENAZ, Nature.HARM, Element.FIRE, Rider.IGNITE),
    // ─── G · Gebo - the gift ──────────────────────────────────────────────
    GEBO_EXCHANGE(Rune.GEBO, Nature.AID, Element.NONE, Rider.HEAL),
    GEBO_BOND(Rune.GEBO, Nature.HARM, Element.NONE, Rider.BOND),
    // ─── W · Wunjo - joy ──────────────────────────────────────────────────
    WUNJO_CHEER(Rune.WUNJO, Nature.AID, Element.NONE, Rider.CHEER),
    WUNJO_CALM(Rune.WUNJO, Nature.AID, Element.NONE, Rider.CALM),
    // ─── H · Hagalaz - hail ───────────────────────────────────────────────
    HAGALAZ_STORM(Rune.HAGALAZ, Nature.HARM, Element.HAIL, Rider.NONE),
    HAGALAZ_RUIN(Rune.HAGALAZ, Nature.HARM, Element.NONE, Rider.RUIN),
    // ─── N · Nauthiz - need, resistance ───────────────────────────────────
    NAUTHIZ_BINDING(Rune.NAUTHIZ, Nature.HARM, Element.NONE, Rider.BIND),
    NAUTHIZ_FORBID(Rune.NAUTHIZ, Nature.WARD, Element.NONE, Rider.NONE),
    // ─── I · Isa - ice, stasis ────────────────────────────────────────────
    ISA_FREEZE(Rune.ISA, Nature.HARM, Element.ICE, Rider.NONE),
    ISA_STILLNESS(Rune.ISA, Nature.HARM, Element.NONE, Rider.STILL),
    // ─── J · Jera - the harvest, the year ─────────────────────────────────
    JERA_CYCLE(Rune.JERA, Nature.AID, Element.NONE, Rider.REGEN),
    JERA_LATENT(Rune.JERA, null, Element.NONE, Rider.NONE), // the modifier side
    // ─── Ï · Eihwaz - the yew, the axis mundi ─────────────────────────────
    EIHWAZ_ENDURANCE(Rune.EIHWAZ, Nature.AID, Element.NONE, Rider.HARDEN),
    EIHWAZ_RESURRECTION(Rune.EIHWAZ, Nature.AID, Element.NONE, Rider.RESURRECT),
    // ─── P · Perthro - the hidden, the lot ────────────────────────────────
    PERTHRO_CHANCE(Rune.PERTHRO, Nature.AID, Element.NONE, Rider.CHANCE),
    PERTHRO_LOOK_AWAY(Rune.PERTHRO, Nature.AID, Element.NONE, Rider.CONCEAL),
    // ─── Z · Algiz - the shield ───────────────────────────────────────────
    ALGIZ_WARD(Rune.ALGIZ, Nature.AID, Element.NONE, Rider.WARD),
    ALGIZ_SANCTUARY(Rune.ALGIZ, Nature.WARD, Element.NONE, Rider.HEAL),
    // ─── S · Sowilo - sun, victory ────────────────────────────────────────
    SOWILO_SOLAR_FLAME(Rune.SOWILO, Nature.HARM, Element.SUN, Rider.NONE),
    SOWILO_DAWN(Rune.SOWILO, Nature.SENSE, Element.NONE, Rider.DISPEL),
    // ─── T · Tiwaz - Tyr, sacrifice ───────────────────────────────────────
    TIWAZ_DIVINE_PROTECTION(Rune.TIWAZ, Nature.WARD, Element.NONE, Rider.NONE),
    TIWAZ_VICTORY(Rune.TIWAZ, Nature.HARM, Element.NONE, Rider.VICTORY),
    // ─── B · Berkanan - the birch, new growth ─────────────────────────────
    BERKANAN_TRACKING(Rune.BERKANAN, Nature.SENSE, Element.NONE, Rider.TRACK),
    BERKANAN_HEALING(Rune.BERKANAN, Nature.AID, Element.NONE, Rider.HEAL),
    // ─── E · Ehwaz - the horse, partnership ───────────────────────────────
    EHWAZ_HARDENING(Rune.EHWAZ, Nature.AID, Element.NONE, Rider.HARDEN),
    EHWAZ_UNVEIL(Rune.EHWAZ, Nature.SENSE, Element.NONE, Rider.REVEAL),
    // ─── M · Mannaz - the kinship ─────────────────────────────────────────
    MANNAZ_PUPPET(Rune.MANNAZ, Nature.HARM, Element.NONE, Rider.PUPPET),
    MANNAZ_FORGET(Rune.MANNAZ, Nature.HARM, Element.NONE, Rider.FORGET),
    // ─── L · Laguz - the sea ──────────────────────────────────────────────
    LAGUZ_TIDE(Rune.LAGUZ, Nature.HARM, Element.WATER, Rider.NONE),
    LAGUZ_CLEANSE(Rune.LAGUZ, Nature.AID, Element.NONE, Rider.CLEANSE),
    // ─── Ŋ · Inguz - potential ────────────────────────────────────────────
    INGUZ_SEAL(Rune.INGUZ, Nature.WARD, Element.NONE, Rider.SEAL),
    INGUZ_COMPLETION(Rune.INGUZ, null, Element.NONE, Rider.NONE), // modifier only
    // ─── D · Dagaz - day, breakthrough ────────────────────────────────────
    DAGAZ_BREAKTHROUGH(Rune.DAGAZ, Nature.HARM, Element.NONE, Rider.PIERCE),
    DAGAZ_TRANSFORMATION(Rune.DAGAZ, Nature.HARM, Element.NONE, Rider.STRIP),
    // ─── O · Othala - heritage, the home ──────────────────────────────────
    OTHALA_HOMELAND(Rune.OTHALA, null, Element.NONE, Rider.NONE), // modifier only
    OTHALA_RETURN(Rune.OTHALA, Nature.MOVE, Element.NONE, Rider.NONE),
    // ─── Primordial runes ─────────────────────────────────────────────────
    DEATH_RUNE(Rune.DEATH, Nature.HARM, Element.NONE, Rider.DEATH),
    PUNISHMENT_SEAL(Rune.PUNISHMENT, Nature.HARM, Element.NONE, Rider.PUNISH);

    /**
     * Rune.interpretations() collects constants by this field in declaration order, so moving a
     * constant within its rune's group reorders that list.
     */
    public final Rune rune;
    /**
     * Null only for the modifier constants JERA_LATENT, INGUZ_COMPLETION and OTHALA_HOMELAND.
     * Callers must check modifierOnly() before using it.
     */
    public final Nature nature;
    /**
     * NONE means no element. Its colour is still used, so it is never skipped when tinting.
     */
    public final Element element;
    /**
     * A rider may be shared across runes; HEAL belongs to GEBO_EXCHANGE, ALGIZ_SANCTUARY and
     * BERKANAN_HEALING.
     */
    public final Rider rider;

    public enum Nature { HARM, AID, WARD, SENSE, MOVE }

    /** The few elements a rune may carry, each with its {@code r g b} colour. */
    public enum Element {
        /**
         * Each component lies between 0 and 1. NONE keeps a warm gold so element-less runes still
         * have a colour.
         */
        NONE(1.0f, 0.85f, 0.35f),
        FIRE(1.0f, 0.45f, 0.10f),
        THUNDER(0.75f, 0.80f, 1.00f),
        WIND(0.60f, 1.00f, 0.75f),
        WATER(0.25f, 0.55f, 1.00f),
        ICE(0.65f, 0.90f, 1.00f),
        SUN(1.00f, 0.95f, 0.55f),
        HAIL(0.85f, 0.90f, 1.00f),
        THORN(0.60f, 0.06f, 0.10f);

        /**
         * These are stored unscaled, in the 0 to 1 range given by the constants.
         */
        public final float r, g, b;
        Element(float r, float g, float b) {
            this.r = r;
            this.g = g;
            this.b = b;
        }
    }

    /**
     * The secondary effect a rune carries. {@link #helpful} marks riders that benefit their target.
     */
    public enum Rider {
        /**
         * The flag depends only on the rider, not on the Interp's nature. REVEAL and TRACK count
         * as not helpful even where the nature is SENSE.
         */
        NONE(false), MANA(true), FORTUNE(true), STRENGTH(true),
        KNOCK(false), BLEED(false), RETALIATE(true),
        REVEAL(false), SPEED(true), SIGHT(true),
        IGNITE(false), HEAL(true), BOND(false),
        CHEER(true), CALM(true), RUIN(false),
        BIND(false), STILL(false),
        REGEN(true), HARDEN(true), RESURRECT(true),
        CHANCE(true), CONCEAL(true), WARD(true),
        DISPEL(true), VICTORY(false), TRACK(false),
        PUPPET(false), FORGET(false), CLEANSE(true),
        SEAL(false), PIERCE(false), STRIP(false),
        DEATH(false), PUNISH(false);

        public final boolean helpful;
        Rider(boolean helpful) { this.helpful = helpful; }
    }

    Interp(Rune rune, Nature nature, Element element, Rider rider) {
        this.rune = rune;
        this.nature = nature;
        this.element = element;
        this.rider = rider;
    }

    /** Modifier-rune Interps have no nature of their own. */
    public boolean modifierOnly() {
        // This is true for exactly the three constants built with a null nature.
        return nature == null;
    }

    /**
     * The id is the lowercased constant name, so renaming a constant changes its translation keys
     * and what byId accepts. Locale.ROOT keeps the result the same under every default locale;
     * FEHU_MANA gives "fehu_mana".
     */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public MutableComponent displayName() {
        // For FEHU_MANA this builds the key "fate_tensura_addon.rune.interp.fehu_mana".
        return Component.translatable("fate_tensura_addon.rune.interp." + id());
    }

    public MutableComponent description() {
        // This is the display-name key with ".description" appended, so every Interp needs both
        // keys.
        return Component.translatable("fate_tensura_addon.rune.interp." + id() + ".description");
    }

    /** Looks up an interpretation by its lowercase id; null if there is none. */
    public static Interp byId(String id) {
        // The match is exact and case-sensitive. A null or unknown id matches nothing and returns
        // null.
        for (Interp i : values()) if (i.id().equals(id)) return i;
        return null;
    }
}
