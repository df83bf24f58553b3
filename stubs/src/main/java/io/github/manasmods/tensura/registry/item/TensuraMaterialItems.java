// Stand-in for Tensura's TensuraMaterialItems: Tensura's materials, its other items the add-on names by id, and the race reset scroll, registered when Tensura loads.
package io.github.manasmods.tensura.registry.item;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.tensura.item.misc.ResetScrollItem;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class TensuraMaterialItems {
    private TensuraMaterialItems() {}

    public static final RegistrySupplier<Item> RAW_SILVER = register("raw_silver");
    public static final RegistrySupplier<Item> MAGIC_ORE = register("magic_ore");
    public static final RegistrySupplier<Item> MAGIC_STONE = register("magic_stone");
    public static final RegistrySupplier<Item> MITHRIL_NUGGET = register("mithril_nugget");
    public static final RegistrySupplier<Item> ORICHALCUM_NUGGET = register("orichalcum_nugget");
    public static final RegistrySupplier<Item> ADAMANTITE_NUGGET = register("adamantite_nugget");
    public static final RegistrySupplier<Item> MONSTER_SADDLE = register("monster_saddle");
    /** Reading it resets the reader's race and opens the reincarnation menu. */
    public static final RegistrySupplier<Item> RACE_RESET_SCROLL = RegistrySupplier.registered(BuiltInRegistries.ITEM,
            ResourceLocation.fromNamespaceAndPath("tensura", "race_reset_scroll"), new ResetScrollItem(new Item.Properties()));

    /**
     * Tensura's other items that the add-on names only by id (its works' materials, price and
     * value tables, schematics, element cores): plain items, since the add-on only counts, takes,
     * gives and prices them.
     */
    private static final String[] NAMED = {
            "adamantite_axe", "adamantite_gear_schematic", "adamantite_ingot", "adamantite_spear",
            "adamantite_sword", "ant_carapace_gear_schematic", "anti_magic_mask_schematic", "armorsaurus_boots",
            "armorsaurus_chestplate", "armorsaurus_gauntlet", "armorsaurus_helmet", "armorsaurus_leggings",
            "armorsaurus_scale", "armorsaurus_scalemail_gear_schematic", "armorsaurus_shell", "baffledil",
            "basic_bows_schematic", "battlewill_manual", "beast_horn", "black_fire", "black_fire_charge",
            "blade_tiger_tail", "bronze_coin", "centipede_stinger", "charybdis_core", "charybdis_scale",
            "charybdis_scalemail_gear_schematic", "daemon_essence", "dark_set_schematic", "dead_end_rainbow",
            "diamond_gear_schematic", "dragon_essence", "dragon_peacock_feather", "dubious_food",
            "earth_elemental_shard", "element_core_earth", "element_core_empty", "element_core_fire",
            "element_core_space", "element_core_water", "element_core_wind", "elemental_essence",
            "fire_elemental_shard", "full_potion", "gehenna_moth_silk", "giant_ant_carapace", "giant_ant_leg",
            "giant_bat_wing", "goblin_club", "gold_coin", "gold_gear_schematic", "great_sword_schematic",
            "grimoire_a", "grimoire_b", "grimoire_c", "grimoire_d", "grimoire_special_a", "hell_moth_silk",
            "hell_portal", "high_arcane_potion", "high_magic_staff", "high_magisteel_gear_schematic",
            "high_magisteel_ingot", "high_magisteel_nugget", "high_potion", "high_quality_magic_crystal",
            "hihiirokane_gear_schematic", "hihiirokane_ingot", "hihiirokane_nugget", "hipokute_grass",
            "hipokute_seeds", "hunting_knife_schematic", "insectar_carapace", "invisible_feather",
            "iron_gear_schematic", "japanese_sword_schematic", "knight_spider_carapace",
            "knight_spider_carapace_gear_schematic", "knight_spider_leg", "kunai_schematic",
            "leather_gear_schematic", "light_air", "long_sword_schematic", "low_arcane_potion",
            "low_magisteel_gear_schematic", "low_magisteel_ingot", "low_magisteel_nugget", "low_potion",
            "low_quality_magic_crystal", "magic_ore_shard", "magic_staff_schematic", "magic_tome",
            "marionette_heart", "meat_crusher", "medium_arcane_potion", "medium_quality_magic_crystal",
            "mithril_gear_schematic", "mithril_ingot", "monster_leather_a", "monster_leather_b", "monster_leather_c",
            "monster_leather_d", "monster_leather_gear_schematic", "monster_leather_special_a", "moonlight",
            "moth_egg", "music_disc_nanoda", "orb_of_domination", "orc_disaster_head", "orichalcum_gear_schematic",
            "orichalcum_ingot", "pierrot_mask_schematic", "pure_magisteel_gear_schematic", "pure_magisteel_ingot",
            "pure_magisteel_nugget", "revival_elixir", "royal_blood", "royal_dwarven_warp_pad", "ruhk",
            "serpent_scale", "serpent_scalemail_gear_schematic", "severer_blade", "shadow_storage",
            "shield_schematic", "short_sword_schematic", "silver_coin", "silver_gear_schematic", "silver_ingot",
            "silver_nugget", "sissie_fin", "sissie_tooth", "slime_core", "solid_space", "space_elemental_shard",
            "spatial_bag", "spatial_blade", "spatial_blade_schematic", "spear_schematic", "spear_toro_fin",
            "spider_bows_schematic", "spider_egg", "spider_fang", "steel_thread", "stellar_gold_coin",
            "sticky_thread", "unbound_tome", "unicorn_horn", "vortex_spear", "walther_p99", "warp_core",
            "water_elemental_shard", "web_gun_schematic", "wind_elemental_shard", "zane_blood"
    };

    static {
        for (String name : NAMED) register(name);
    }

    private static RegistrySupplier<Item> register(String name) {
        return RegistrySupplier.registered(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("tensura", name), new Item(new Item.Properties()));
    }
}
