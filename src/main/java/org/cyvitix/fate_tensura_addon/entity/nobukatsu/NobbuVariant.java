/*
 * Lists each nobbu variant with its id, texture, cosmetic gear layers, lift, scale, health, attack
 * and spawn weight. The entity syncs and saves a variant as its ordinal, and byId maps that number
 * back to a constant. random draws a constant with chance in proportion to its weight, so a weight
 * of 0 keeps a variant out of natural and rogue rolls.
 */
package org.cyvitix.fate_tensura_addon.entity.nobukatsu;

import java.util.Set;

import net.minecraft.util.RandomSource;

/// The nobbu variants, each with its texture, gear layers, stats and spawn weight.
public enum NobbuVariant {
    /**
     * Columns: id, texture, gear, lift, scale, health, attack, weight; UFO and SENSHA reuse the
     * classic texture with an extra gear layer.
     */
    CLASSIC ("classic",  "classic",  Set.of("cap", "crest", "long", "scarf", "cape", "skirt"),                0, 1.0F, 20,  3, 30),
    GOLD    ("gold",     "gold",     Set.of("cap", "crest", "long", "scarf", "cape", "skirt"),                0, 1.0F, 30,  3,  8),
    SILVER  ("silver",   "silver",   Set.of("cap", "crest", "long", "scarf", "cape", "skirt"),                0, 1.0F, 26,  3,  8),
    IMPERIAL("imperial", "imperial", Set.of("cap", "crest", "long", "scarf", "cape", "skirt"),                0, 1.0F, 24,  4, 10),
    SENGUMI ("sengumi",  "sengumi",  Set.of("cap", "crest", "long", "scarf", "cape", "skirt"),                0, 1.0F, 20,  5, 10),
    KABUKI  ("kabuki",   "kabuki",   Set.of("pompadour", "long", "scarf", "cape", "skirt"),                   0, 1.0F, 20,  3,  8),
    HANIWA  ("haniwa",   "haniwa",   Set.of("hcap", "crest", "haniwa"),                                       0, 0.75F, 40, 2,  8),
    BIG     ("big",      "big",      Set.of("cap", "crest", "long", "scarf", "cape", "skirt"),                0, 1.8F, 60,  5,  6),
    UFO     ("ufo",      "classic",  Set.of("cap", "crest", "long", "scarf", "cape", "skirt", "ufo"),         8, 1.0F, 24,  3,  6),
    SENSHA  ("sensha",   "classic",  Set.of("cap", "crest", "long", "scarf", "cape", "skirt", "tank"),        8, 1.0F, 50,  3,  6),
    /// Weight 0: never rolled at random, only created as a bomber.
    BOMBER  ("bomber",   "bomber",   Set.of("helmet", "crest", "bob", "bomb"),                                0, 1.0F,  4,  0,  0);

    public final String id;
    /// Name of the texture this variant wears.
    public final String texture;

    /// Cosmetic layers to render.
    public final Set<String> gear;

    /**
     * 8 for UFO and SENSHA, 0 for every other variant.
     */
    public final int lift;

    public final float scale;
    public final double health;
    public final double attack;
    private final int weight;

    NobbuVariant(String id, String texture, Set<String> gear, int lift, float scale,
                 double health, double attack, int weight) {
        this.id = id;
        this.texture = texture;
        this.gear = gear;
        this.lift = lift;
        this.scale = scale;
        this.health = health;
        this.attack = attack;
        this.weight = weight;
    }

    public static NobbuVariant byId(int ordinal) {
        NobbuVariant[] all = values();
        // floorMod wraps any int onto the 11 constants, e.g. -1 gives BOMBER and 11 gives CLASSIC.
        return all[Math.floorMod(ordinal, all.length)];
    }

    public static NobbuVariant random(RandomSource random) {
        int total = 0;
        // The weights sum to 100, so the roll runs 0 to 99: CLASSIC takes 0 to 29, GOLD 30 to 37,
        // and so on; BOMBER's 0 never matches.
        for (NobbuVariant v : values()) total += v.weight;
        int roll = random.nextInt(total);
        for (NobbuVariant v : values()) {
            roll -= v.weight;
            if (roll < 0) return v;
        }
        // With the listed weights the loop always returns first, since the roll is below the
        // total.
        return CLASSIC;
    }
}
