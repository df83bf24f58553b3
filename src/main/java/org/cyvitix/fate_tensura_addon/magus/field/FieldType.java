/*
 * Defines each bounded-field variety as a constant that carries its tuning: ward behaviour, mana
 * for a full charge, a drain value, a radius range scaled by mastery, a display colour, a magic
 * tier and a single-use flag. Helper methods map each constant to the magecraft field it channels,
 * turn a mastery fraction into an erected radius, and report how many variants a type cycles
 * through. The nested enums name those variants, and BoundedField stores a field's choice as an
 * ordinal into one of them. Anti-X banes also decide which living entities they match.
 */
package org.cyvitix.fate_tensura_addon.magus.field;

import java.util.Locale;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/// The twenty-four bounded-field varieties.
public enum FieldType {

    /**
     * Arguments run ward, full charge, drain, min radius, max radius, colour, tier; only EXPLOSION
     * passes the extra trailing single-use flag.
     */
    ALARM(true, 400, 1.0, 6, 16, 0xE8C070, FateMagicTier.LESSER),
    SUPERIOR_ALARM(true, 1200, 3.0, 8, 20, 0xFF6050, FateMagicTier.MEDIUM),
    PERCEPTION_ALTERATION(true, 2000, 5.0, 6, 14, 0xA080FF, FateMagicTier.MEDIUM),
    ANTI_SORCERY(true, 3000, 8.0, 5, 12, 0x60C8FF, FateMagicTier.MEDIUM),
    GRAVITY(false, 800, 0.0, 3, 6, 0x8070C0, FateMagicTier.MEDIUM),
    POISON_GAS(false, 1000, 0.0, 3, 6, 0x70D060, FateMagicTier.MEDIUM),
    MUD(false, 800, 0.0, 3, 6, 0x9A7048, FateMagicTier.MEDIUM),
    EXPLOSION(false, 1500, 0.0, 3, 5, 0xFF9030, FateMagicTier.GREATER, true),
    ELEMENTAL(false, 1200, 0.0, 3, 6, 0xF0F0F0, FateMagicTier.MEDIUM),
    WARP(false, 1500, 0.0, 2, 3, 0x40E0D0, FateMagicTier.MEDIUM),
    RANDOM_WARP(false, 1000, 0.0, 3, 5, 0xB060F0, FateMagicTier.MEDIUM),
    SPIRIT_CAGE(true, 6000, 8.0, 6, 12, 0x80FFC0, FateMagicTier.MEDIUM),
    SUPERIOR_SPIRIT_CAGE(true, 12000, 15.0, 8, 14, 0xFFE070, FateMagicTier.GREATER),
    INSECT_CAGE(true, 6000, 8.0, 6, 12, 0xC0D040, FateMagicTier.MEDIUM),
    UNDEAD_CAGE(true, 6000, 8.0, 6, 12, 0x9090B0, FateMagicTier.MEDIUM),
    /**
     * BoundedField.contains gives this type a column reaching radius + 2 blocks below its anchor
     * instead of the usual 2.
     */
    CURRENT_GRAVE(false, 1200, 0.0, 4, 8, 0x3070E0, FateMagicTier.MEDIUM),
    HYPNOSIS(false, 1500, 0.0, 3, 6, 0xF080D0, FateMagicTier.MEDIUM),
    ANTI_X(true, 2000, 5.0, 6, 14, 0xE04848, FateMagicTier.MEDIUM),
    ONE_MILLION_EYES(true, 3000, 4.0, 8, 24, 0x9AE060, FateMagicTier.MEDIUM),
    PEACEFUL_RAIN_CAIRN(true, 20000, 25.0, 12, 32, 0x8CC8F0, FateMagicTier.GREATER),
    FAE_DOMAIN(true, 60000, 40.0, 12, 32, 0x9CE070, FateMagicTier.GREATER),
    SOUNDPROOF(true, 1500, 2.0, 4, 10, 0x9AA8C8, FateMagicTier.MEDIUM),
    RANK_SEAL(true, 8000, 6.0, 8, 16, 0xE8C060, FateMagicTier.GREATER),
    TIME_DILATION(true, 4000, 6.0, 5, 12, 0xC8A046, FateMagicTier.MEDIUM);

    /// Wards work on any non-empty pool; other fields need a full one.
    public final boolean ward;
    /// Mana for a full charge.
    public final int charge;
    /**
     * In the constants above this is positive for every ward type and 0.0 for every non-ward type.
     */
    public final double drain;
    /// Field radius at zero mastery …
    public final int minRadius;
    /// … and at full mastery.
    public final int maxRadius;
    public final int colour;
    public final FateMagicTier tier;
    public final boolean singleUse;

    /**
     * Used by every constant except EXPLOSION, so singleUse defaults to false.
     */
    FieldType(boolean ward, int charge, double drain, int minRadius, int maxRadius, int colour, FateMagicTier tier) {
        this(ward, charge, drain, minRadius, maxRadius, colour, tier, false);
    }

    FieldType(boolean ward, int charge, double drain, int minRadius, int maxRadius, int colour, FateMagicTier tier, boolean singleUse) {
        this.singleUse = singleUse;
        this.ward = ward;
        this.charge = charge;
        this.drain = drain;
        this.minRadius = minRadius;
        this.maxRadius = maxRadius;
        this.colour = colour;
        this.tier = tier;
    }

    /**
     * Locale.ROOT keeps the lower-casing independent of the JVM locale, e.g. SUPERIOR_ALARM
     * becomes superior_alarm.
     */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /// The magecraft field this field type channels, or null for those with none.
    @Nullable
    public MagecraftField kind() {
        // The switch expression has no default, so it must name every constant and a new constant
        // will not compile until it is listed here; MUD, CURRENT_GRAVE and ELEMENTAL map to null.
        return switch (this) {
            case ALARM, SUPERIOR_ALARM, ONE_MILLION_EYES -> MagecraftField.DETECTION;
            case PERCEPTION_ALTERATION, HYPNOSIS -> MagecraftField.MIND;
            case ANTI_SORCERY, FAE_DOMAIN -> MagecraftField.SEALING;
            case GRAVITY -> MagecraftField.GRAVITY;
            case POISON_GAS -> MagecraftField.POISON;
            case EXPLOSION -> MagecraftField.EXPLOSION;
            case WARP, RANDOM_WARP -> MagecraftField.SPACE;
            case SPIRIT_CAGE, SUPERIOR_SPIRIT_CAGE -> MagecraftField.SUMMONING;
            case INSECT_CAGE -> MagecraftField.INSECT;
            case UNDEAD_CAGE -> MagecraftField.NECROMANCY;
            case ANTI_X -> MagecraftField.CURSE;
            case PEACEFUL_RAIN_CAIRN -> MagecraftField.PROTECTION;
            case SOUNDPROOF -> MagecraftField.ART;
            // SEALING is shared by ANTI_SORCERY, FAE_DOMAIN and RANK_SEAL.
            case RANK_SEAL -> MagecraftField.SEALING;
            case TIME_DILATION -> MagecraftField.TIME;
            case MUD, CURRENT_GRAVE, ELEMENTAL -> null;
        };
    }

    /// Erected radius for the setter's mastery `[0, 1]` — mastery buys range.
    public int radius(double masteryFraction) {
        // Mastery is clamped to [0, 1] before interpolating and rounding, e.g. ALARM (6..16) at
        // 0.5 gives 11, while 2.0 clamps to 16 and -1 to 6.
        return (int) Math.round(minRadius + (maxRadius - minRadius) * Math.max(0, Math.min(1, masteryFraction)));
    }

    /// True for the cage types.
    public boolean cage() {
        return this == SPIRIT_CAGE || this == SUPERIOR_SPIRIT_CAGE || this == INSECT_CAGE || this == UNDEAD_CAGE;
    }

    /// Number of variants the field cycles through (1 = none).
    public int variants() {
        // The counts follow the nested enum sizes (5 elements, 5 spirit elements, 8 banes);
        // BoundedField.bane wraps a variant with floorMod over the Bane count.
        return switch (this) {
            case ELEMENTAL -> Element.values().length;
            case SPIRIT_CAGE, SUPERIOR_SPIRIT_CAGE -> SpiritElement.values().length;
            case ANTI_X -> Bane.values().length;
            default -> 1;
        };
    }

    /// Spirit Cage elements.
    public enum SpiritElement {
        /**
         * Five values, so both spirit cage types cycle through five variants.
         */
        FIRE, WATER, WIND, EARTH, SPACE;

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /// Elements for elemental fields.
    public enum Element {
        /**
         * BoundedField.colour uses the element's colour in place of the type's colour whenever an
         * element is set.
         */
        FIRE(0xFF6A30), ICE(0x9FE8FF), LIGHTNING(0xFFF070), WIND(0xC8FFE0), EARTH(0xB08850);

        public final int colour;

        Element(int colour) {
            this.colour = colour;
        }

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /// Anti-X bane index (variant ordinal): undead, demon, dragon, servant, divine, spirit,
    /// human, monster.
    public enum Bane {
        /**
         * Declaration order fixes the ordinals saved as a field's variant, so reordering changes
         * which bane a stored Anti-X field targets.
         */
        UNDEAD, DEMON, DRAGON, SERVANT, DIVINE, SPIRIT, HUMAN, MONSTER;

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        public boolean matches(LivingEntity e) {
            return switch (this) {
                // MONSTER matches any entity implementing the vanilla Enemy marker interface
                // rather than a trait.
                case MONSTER -> e instanceof Enemy;
                // The other banes look up the FateTrait of the same name with valueOf, so each
                // name must exist in FateTrait or the call throws IllegalArgumentException.
                default -> FateTraits.has(e, FateTrait.valueOf(name()));
            };
        }
    }
}
