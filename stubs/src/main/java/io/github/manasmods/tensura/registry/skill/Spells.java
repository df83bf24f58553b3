// Stand-in for Tensura's spell registration: the spells the add-on names by id, registered when Tensura loads.
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.ability.magic.aspectual.recovery.FullRecoveryMagic;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Spells {
    private Spells() {}

    /**
     * The spells the add-on names by id (its magic tiers and art spells) other than full recovery:
     * each a plain Magic, with Magic's own chant and costs and no spell effect of its own.
     */
    private static final String[] NAMED = {
            "acid_rain", "acid_shell", "aerial_blade", "agility", "airflow_shut", "analyze", "anti_magic_area",
            "anti_shock_area", "antidote", "barrier", "blizzard", "burden", "chain_explosion", "clairvoyance",
            "confusion", "create_greater_undead", "create_lesser_undead", "curse", "curse_bind", "dark_cube",
            "darkness", "darkness_cannon", "demon_dominate", "demon_marionette", "dimension_cutter", "dominate",
            "doppelganger", "drainage", "earth", "earth_jail", "earth_lock", "earth_spikes", "earth_storm",
            "earth_wall", "electro_blast", "escape", "explosion", "fire", "fire_aspectual", "fire_ball", "fire_bolt",
            "fire_breath", "fire_lance", "fire_storm", "fire_wall", "flame_wall", "flare_circle", "flight", "float",
            "freeze", "gate", "healing", "healing_rain", "healthcare", "hellfire", "hypnos", "ice_blizzard",
            "ice_breaker", "ice_wall", "icicle_lance", "icicle_rain", "icicle_spear", "invisible", "light",
            "lighten", "lightning_lance", "liquidize", "magic_barrier", "magic_wall", "magma_surge", "megiddo",
            "mental_crush", "mirage", "mud_hand", "mud_spears", "possession_magic", "protection", "recovery",
            "reincarnation", "reinforced_barrier", "reinforcement", "search_enemy", "shadow_bind", "shrink",
            "sleep_mist", "solar_beam", "solar_flare", "solar_rain", "solar_wave", "space", "spatial_storage",
            "stone_shot", "strength_aspectual", "summon_basilisk", "summon_daemon", "summon_greater_elemental",
            "summon_hound_dog", "summon_medium_elemental", "summon_otherworlder", "swipe", "teleport", "thunder",
            "thunder_lance", "thunder_orb", "thunder_rain", "tornado_blade", "true_darkness", "warp_portal", "water",
            "water_aspectual", "water_cutter", "water_cutter_aspectual", "water_jail", "wind", "wind_blade",
            "wind_cutter", "wind_gust", "wind_protection"
    };

    static {
        register("full_recovery", new FullRecoveryMagic());
        for (String name : NAMED) register(name, new Magic() {});
    }

    private static void register(String name, Magic spell) {
        RegistrySupplier.registered(BuiltInRegistries.registry(SkillRegistry.KEY), ResourceLocation.fromNamespaceAndPath("tensura", name), spell);
    }
}
