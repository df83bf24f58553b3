package org.cyvitix.fate_tensura_addon.art;

import io.github.manasmods.manascore.skill.api.ManasSkill;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.TensuraMagicTiers;
import org.jetbrains.annotations.Nullable;

/**
 * The Tensura spells usable in art: what kind each one is, and the tier it is worth.
 *
 * A painting of size N reaches every spell whose tier ordinal is at most N. Tiers are looked up by id at runtime; a spell
 * with no known tier counts as Lesser.
 */
public final class ArtSpells {

    /** What the arts are for, by a fixed list of Tensura spell ids. */
    public enum Kind {
        HEALING,
        ATTACK,
        /** Self-buffs. */
        BONUS,
        SUMMON, SPECIAL
    }

    /**
     * Tensura spell path → kind. Only ids in the tensura namespace are looked up here.
     */
    private static final Map<String, Kind> KINDS = new HashMap<>();
    static {
        // Healing and cure arts.
        put(Kind.HEALING, "antidote", "full_recovery", "healing", "healing_rain", "healthcare", "recovery");
        // The attack and control arts — offensive, assist, interference alike.
        put(Kind.ATTACK, "anti_magic_area", "acid_shell", "airflow_shut", "burden", "chain_explosion", "confusion", "demon_dominate",
                "demon_marionette", "dimension_cutter", "dominate", "explosion", "fire_aspectual",
                "fire_ball", "fire_lance", "fire_storm", "fire_wall", "hypnos", "ice_blizzard", "ice_breaker", "icicle_lance",
                "icicle_rain", "icicle_spear", "mental_crush", "search_enemy", "mud_hand", "mud_spears", "sleep_mist",
                "stone_shot", "thunder", "thunder_lance", "thunder_orb", "thunder_rain", "tornado_blade",
                "water_cutter_aspectual", "water_jail", "wind_cutter", "wind_gust",
                "darkness", "acid_rain", "dark_cube", "earth_spikes", "earth_storm", "fire_bolt", "fire_breath", "lightning_lance",
                "shadow_bind", "solar_beam", "solar_wave", "water_cutter", "wind_blade",
                "aerial_blade", "blizzard", "darkness_cannon", "earth_jail", "electro_blast", "flare_circle", "hellfire",
                "magma_surge", "megiddo", "solar_flare", "solar_rain", "swipe", "true_darkness",
                "curse", "curse_bind");
        // Self-buff arts.
        put(Kind.BONUS, "anti_shock_area", "barrier", "invisible", "lighten", "magic_barrier", "protection", "reinforced_barrier",
                "reinforcement", "strength_aspectual", "wind_protection", "agility", "shrink");
        // Summoning arts.
        put(Kind.SUMMON, "mirage", "doppelganger", "create_greater_undead", "create_lesser_undead", "summon_basilisk",
                "summon_daemon", "summon_greater_elemental", "summon_medium_elemental");
        // Handled by ArtSpecials rather than copied onto the block.
        put(Kind.SPECIAL, "spatial_storage", "warp_portal");
    }

    /**
     * If an id is listed twice, the later call wins.
     */
    private static void put(Kind kind, String... ids) {
        for (String id : ids)
            KINDS.put(id, kind);
    }

    // ------------------------------------------------------------------ special spells

    public static final String SPATIAL_STORAGE = "spatial_storage";

    public static final String WARP_PORTAL = "warp_portal";

    public static final String MEGIDDO = "megiddo";

    public static final int MEGIDDO_AUTO = 1;

    private ArtSpells() {
    }

    @Nullable
    public static Kind kind(@Nullable ResourceLocation id) {
        // Null ids and ids outside the tensura namespace have no kind.
        return id == null || !id.getNamespace().equals("tensura") ? null : KINDS.get(id.getPath());
    }

    @Nullable
    public static Kind kind(ManasSkill skill) {
        return kind(skill.getRegistryName());
    }

    // ------------------------------------------------------------------ ranks

    public static FateMagicTier tier(@Nullable ResourceLocation id) {
        FateMagicTier tier = id == null ? null : TensuraMagicTiers.getTier(id);
        // A spell with no known tier falls back to LESSER.
        return tier == null ? FateMagicTier.LESSER : tier;
    }

    /** Scribable on a painting of this size. */
    public static boolean fits(@Nullable ResourceLocation id, int size) {
        // A spell whose tier ordinal is 2 fits paintings of size 2 and up.
        return tier(id).ordinal() <= size;
    }

    public static boolean is(@Nullable ResourceLocation id, String path) {
        // Requires both the tensura namespace and an exact path match.
        return id != null && id.getNamespace().equals("tensura") && id.getPath().equals(path);
    }

}
