/*
 * Maps TenSura magic skill ids to a Fate magic tier, and maps a spell object to a Magecraft field
 * based on the last segment of its class's package name. The static initializer fills the lookup
 * table once, at class load, through put. getTier is then a plain read of that table. types does
 * not use the table at all: it only inspects the spell's runtime class, so the two lookups can
 * disagree for the same spell.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.magus.MagecraftField;

/**
 * Curated tiers for the Lesser/Medium/Greater magic intrinsics, keyed by TenSura skill id.
 */
public final class TensuraMagicTiers {

    /**
     * Written only by put from the static block, so after class initialisation it is read-only in
     * practice. Every key uses the "tensura" namespace.
     */
    private static final Map<ResourceLocation, FateMagicTier> TIERS = new HashMap<>();

    static {
        // ===== Elemental basics → LESSER =====
        put(FateMagicTier.LESSER,
                "darkness", "earth", "fire", "light", "space", "water", "wind");

        // ===== Undead / summoning basics + general low-spells → LESSER =====
        put(FateMagicTier.LESSER,
                "create_lesser_undead");
        // Each put call just adds more paths to the same tier. Splitting a tier over several calls
        // does not change the result.
        put(FateMagicTier.LESSER,
                "summon_hound_dog");
        put(FateMagicTier.LESSER,
                "agility", "airflow_shut", "antidote", "barrier", "burden",
                "dominate", "drainage", "earth_lock", "earth_wall", "escape",
                "fire_aspectual", "float", "freeze", "healing", "hypnos",
                "lighten", "liquidize", "analyze", "clairvoyance",
                "healthcare", "search_enemy", "mud_hand",
                "possession_magic", "protection", "recovery",
                "reinforcement", "strength_aspectual",
                "water_aspectual", "wind_gust", "wind_protection");

        // ===== MEDIUM =====
        put(FateMagicTier.MEDIUM,
                "acid_rain", "dark_cube", "earth_spikes", "earth_storm",
                "fire_bolt", "fire_breath", "gate", "lightning_lance",
                "shadow_bind", "shrink", "solar_beam", "solar_wave",
                "teleport", "water_cutter", "wind_blade");
        // The order of calls only matters if a path is listed twice. In that case the later put
        // overwrites the earlier tier.
        put(FateMagicTier.MEDIUM, "curse", "create_greater_undead");
        put(FateMagicTier.MEDIUM, "summon_medium_elemental", "summon_basilisk", "summon_daemon");
        put(FateMagicTier.MEDIUM,
                "acid_shell", "anti_shock_area", "confusion",
                "demon_dominate", "dimension_cutter", "explosion",
                "healing_rain", "fire_ball", "fire_lance", "fire_wall",
                "flame_wall", "ice_wall", "icicle_lance", "icicle_spear",
                "invisible", "magic_barrier", "magic_wall", "mental_crush",
                "mirage", "flight", "mud_spears", "reinforced_barrier",
                "sleep_mist", "spatial_storage", "stone_shot", "thunder",
                "thunder_lance", "thunder_orb", "water_cutter_aspectual",
                "wind_cutter");

        // ===== GREATER: top end =====
        put(FateMagicTier.GREATER,
                "aerial_blade", "blizzard", "darkness_cannon", "earth_jail",
                "electro_blast", "flare_circle", "hellfire", "magma_surge",
                "megiddo", "solar_flare", "solar_rain", "swipe", "true_darkness");
        put(FateMagicTier.GREATER, "curse_bind");
        put(FateMagicTier.GREATER, "summon_greater_elemental", "summon_otherworlder");
        put(FateMagicTier.GREATER,
                "anti_magic_area", "chain_explosion", "demon_marionette",
                "full_recovery", "fire_storm", "ice_blizzard", "ice_breaker",
                "icicle_rain", "doppelganger", "reincarnation", "thunder_rain",
                "tornado_blade", "warp_portal", "water_jail");
    }

    private TensuraMagicTiers() {}

    /**
     * Builds "tensura:<path>" for each argument and stores it. A path repeated in a later call
     * silently replaces the earlier tier, with no error.
     */
    private static void put(FateMagicTier tier, String... paths) {
        for (String p : paths) TIERS.put(ResourceLocation.fromNamespaceAndPath("tensura", p), tier);
    }

    /**
     * Returns null for any id not listed, including ids from other namespaces, so callers must
     * handle null. For example, "tensura:fire_bolt" gives MEDIUM, while "tensura:unlisted" gives
     * null.
     */
    public static FateMagicTier getTier(ResourceLocation skillId) {
        return TIERS.get(skillId);
    }

    /** Derives Magecraft field(s) from the spell's package path (e.g. ...magic.water.X). */
    public static List<MagecraftField> types(Object spell) {
        // The dot is regex-escaped because split takes a pattern. A spell whose class sits in
        // package "a.b.magic.water" yields the last segment "water", and therefore WATER. A null
        // spell throws NullPointerException at getClass.
        String[] parts = spell.getClass().getPackageName().split("\\.");
        String pkg = parts[parts.length - 1];
        // Several segments share a field: "ice" folds into WATER, "lightning" into WIND, and
        // "illusion" into MIND.
        MagecraftField f = switch (pkg) {
            case "water", "ice" -> MagecraftField.WATER;
            case "fire" -> MagecraftField.FIRE;
            case "wind", "lightning" -> MagecraftField.WIND;
            case "earth" -> MagecraftField.EARTH;
            case "light" -> MagecraftField.LIGHT;
            case "darkness" -> MagecraftField.DARKNESS;
            case "space" -> MagecraftField.SPACE;
            case "gravity" -> MagecraftField.GRAVITY;
            case "explosion" -> MagecraftField.EXPLOSION;
            case "barrier" -> MagecraftField.PROTECTION;
            case "recovery" -> MagecraftField.HEALING;
            case "mental", "illusion" -> MagecraftField.MIND;
            case "necromancy" -> MagecraftField.NECROMANCY;
            case "summon" -> MagecraftField.SUMMONING;
            case "enhancement" -> MagecraftField.REINFORCEMENT;
            default -> null;
        };
        // Unknown segments give an empty immutable list rather than null. A match gives a
        // single-element immutable list.
        return f == null ? List.of() : List.of(f);
    }
}
