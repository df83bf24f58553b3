/*
 * Adds two extra loot pools to a fixed set of vanilla chest loot tables as they load. CHESTS maps
 * each table path to a weight out of 1000, and that weight sizes both pools. One pool rolls once
 * among the servant catalysts, three relics, the fairy nail and an empty entry. The other rolls
 * once among the gate treasures, the vimana pieces and an empty entry. catalysts() and
 * gateTreasures() resolve registered items on each call, so they need the registries filled before
 * they run.
 */
package org.cyvitix.fate_tensura_addon.event;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.EmptyLootItem;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.LootTableLoadEvent;

import org.cyvitix.fate_tensura_addon.item.servant.CatalystItem;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;

/**
 * Servant catalysts and gate treasures in the world: extra pools spliced into vanilla
 * chest loot tables at load time, each padded with an empty entry so the per-chest
 * odds stay as configured.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class CatalystLoot {
    private CatalystLoot() {}

    /** All servant catalysts that can turn up in chests. */
    public static List<CatalystItem> catalysts() {
        // Each entry is cast to CatalystItem. The immutable list is built afresh on every call, in
        // a fixed order of 36 items.
        return List.of(
                (CatalystItem) MagusBlocks.AVALON_FRAGMENT.get(),
                (CatalystItem) MagusBlocks.ROUND_TABLE_SHARD.get(),
                (CatalystItem) MagusBlocks.GORGON_SCALE.get(),
                (CatalystItem) MagusBlocks.SKULL_MASK.get(),
                (CatalystItem) MagusBlocks.NEMEAN_LION_HIDE.get(),
                (CatalystItem) MagusBlocks.WALLACHIAN_STAKE.get(),
                (CatalystItem) MagusBlocks.ATSUMORI_FAN.get(),
                (CatalystItem) MagusBlocks.MOZART_SCORE.get(),
                (CatalystItem) MagusBlocks.TENGU_FEATHER.get(),
                (CatalystItem) MagusBlocks.GOLDEN_ROSE.get(),
                (CatalystItem) MagusBlocks.CALIGULA_DENARIUS.get(),
                (CatalystItem) MagusBlocks.YU_POPPY.get(),
                (CatalystItem) MagusBlocks.PALADIN_CREST.get(),
                (CatalystItem) MagusBlocks.KILLING_STONE_FRAGMENT.get(),
                (CatalystItem) MagusBlocks.RED_PENDANT.get(),
                (CatalystItem) MagusBlocks.VIAL_OF_AZOTH.get(),
                (CatalystItem) MagusBlocks.SPENT_ORIGIN_CASING.get(),
                (CatalystItem) MagusBlocks.SCORCHED_GOLDEN_GOURD.get(),
                (CatalystItem) MagusBlocks.PRESSED_SPIDER_LILY.get(),
                (CatalystItem) MagusBlocks.DANDARA_HAORI_SCRAP.get(),
                (CatalystItem) MagusBlocks.GUNBAI_OF_KAI.get(),
                (CatalystItem) MagusBlocks.BLOODIED_JUMONJI_HEAD.get(),
                (CatalystItem) MagusBlocks.HOUNDS_EARRING.get(),
                (CatalystItem) MagusBlocks.SEVERED_HARP_STRING.get(),
                (CatalystItem) MagusBlocks.GREEN_GIRDLE.get(),
                (CatalystItem) MagusBlocks.BROKEN_HORN_TIP.get(),
                (CatalystItem) MagusBlocks.CRIMSON_FAIRY_HEEL.get(),
                (CatalystItem) MagusBlocks.LAKE_DRAGON_SCALE.get(),
                (CatalystItem) MagusBlocks.SELECTION_TASSEL.get(),
                (CatalystItem) MagusBlocks.BRIDAL_THREAD_SPOOL.get(),
                (CatalystItem) MagusBlocks.WATER_MIRROR_SHARD.get(),
                (CatalystItem) MagusBlocks.EVENING_BELL_CLAPPER.get(),
                (CatalystItem) MagusBlocks.FEATHER_OF_THE_ANGEL.get(),
                (CatalystItem) MagusBlocks.KAIENTAI_PENNANT.get(),
                (CatalystItem) MagusBlocks.HOT_GATES_SHARD.get(),
                (CatalystItem) MagusBlocks.RICE_BALE_BADGE.get()
        );
    }

    /** Items of the gate treasure pool. */
    public static List<Item> gateTreasures() {
        // Every one of these 67 items gets weight 10 in the gate pool.
        return List.of(
                MagusBlocks.ARROW_AMULET.get(), MagusBlocks.DINGIR_TABLET.get(),
                MagusBlocks.TABLET_OF_DESTINIES.get(), MagusBlocks.POISON_TASTER.get(),
                MagusBlocks.WARDING_RING.get(), MagusBlocks.VIEWING_LENS.get(),
                MagusBlocks.HERB_OF_IMMORTALITY.get(), MagusBlocks.POTION_OF_YOUTH.get(),
                MagusBlocks.INVISIBILITY_POTION.get(), MagusBlocks.TABLE_CLOTH.get(),
                MagusBlocks.REPLICATING_MEAT.get(), MagusBlocks.AUTOMATIC_COOKER.get(),
                MagusBlocks.CURTAIN_OF_NIGHT.get(), MagusBlocks.HADES_CAP.get(),
                MagusBlocks.GRAIL_OF_URUK.get(), MagusBlocks.HARPE.get(),
                MagusBlocks.EROSION.get(), MagusBlocks.DAINSLEIF.get(),
                MagusBlocks.VAJRA.get(), MagusBlocks.HOMING_WEAPON.get(),
                MagusBlocks.UTU_DURANKI.get(), MagusBlocks.GOD_SHIELD.get(),
                MagusBlocks.MIRROR_SHIELD.get(), MagusBlocks.BARRIER_SHIELD.get(),
                MagusBlocks.AUTODEFENSORS.get(), MagusBlocks.HOMING_SWORD.get(),
                MagusBlocks.HOMING_AXE.get(),
                MagusBlocks.TREASURY_SHIELD_THORNS.get(), MagusBlocks.TREASURY_SHIELD_FLAME.get(),
                MagusBlocks.TREASURY_SHIELD_FROST.get(), MagusBlocks.TREASURY_SHIELD_BASTION.get(),
                MagusBlocks.GOLDEN_SWORD_UNDEAD.get(), MagusBlocks.GOLDEN_SWORD_ARTHROPOD.get(),
                MagusBlocks.GOLDEN_SWORD_DRAGON.get(), MagusBlocks.GOLDEN_SWORD_DEMON.get(),
                MagusBlocks.GOLDEN_SWORD_GIANT.get(),
                MagusBlocks.BULLWORKER.get(), MagusBlocks.FORTUNE_GLOVES.get(),
                MagusBlocks.BOTTLE_OF_REASON.get(),
                MagusBlocks.HYDRA_FLESH.get(), MagusBlocks.HYDRA_SKIN.get(),
                MagusBlocks.HYDRA_BLOOD.get(), MagusBlocks.HYDRA_VENOM.get(),
                MagusBlocks.HYDRA_ANTIVENOM.get(),
                MagusBlocks.STAFF_OF_FLAME.get(), MagusBlocks.STAFF_OF_THUNDER.get(),
                MagusBlocks.STAFF_OF_GALE.get(),
                MagusBlocks.DURANDAL.get(), MagusBlocks.GAE_BOLG_PROTOTYPE.get(),
                MagusBlocks.GRAM.get(), MagusBlocks.HALBERD.get(),
                MagusBlocks.IG_ALIMA.get(), MagusBlocks.MERODACH.get(),
                MagusBlocks.SUL_SAGANA.get(), MagusBlocks.TRUE_NINE_LIVES.get(),
                MagusBlocks.UNKNOWN_SCYTHE.get(), MagusBlocks.UNKNOWN_DRILL_LANCE.get(),
                MagusBlocks.UNKNOWN_GOLDEN_AXE.get(), MagusBlocks.UNKNOWN_GOLDEN_SWORD.get(),
                MagusBlocks.UNKNOWN_GREATSWORD.get(), MagusBlocks.UNKNOWN_INVISIBLE_SWORD.get(),
                MagusBlocks.UNKNOWN_LABRYS.get(), MagusBlocks.UNKNOWN_LANCE.get(),
                MagusBlocks.UNKNOWN_LARGE_HAMMER.get(), MagusBlocks.UNKNOWN_MOUNTAIN_PIERCER.get(),
                MagusBlocks.UNKNOWN_ICE_SWORD.get(), MagusBlocks.UNKNOWN_THREE_EDGED_SWORD.get()
        );
    }

    /* catalyst weight out of 1000 per vanilla chest table */
    private static final Map<String, Integer> CHESTS = Map.ofEntries(
            java.util.Map.entry("chests/end_city_treasure", 60),
            java.util.Map.entry("chests/ancient_city", 50),
            java.util.Map.entry("chests/stronghold_library", 50),
            java.util.Map.entry("chests/stronghold_corridor", 30),
            java.util.Map.entry("chests/woodland_mansion", 50),
            java.util.Map.entry("chests/bastion_treasure", 50),
            java.util.Map.entry("chests/desert_pyramid", 30),
            java.util.Map.entry("chests/jungle_temple", 30),
            java.util.Map.entry("chests/shipwreck_treasure", 25),
            java.util.Map.entry("chests/buried_treasure", 40),
            java.util.Map.entry("chests/trial_chambers/reward_ominous_unique", 60),
            java.util.Map.entry("chests/simple_dungeon", 15),
            java.util.Map.entry("chests/abandoned_mineshaft", 10)
    );

    @SubscribeEvent
    public static void onLootLoad(LootTableLoadEvent event) {
        ResourceLocation id = event.getName();
        // Only the minecraft namespace is matched, which is why CHESTS holds bare paths.
        if (!"minecraft".equals(id.getNamespace())) return;

        Integer chance = CHESTS.get(id.getPath());
        // Tables that are not listed in CHESTS get no extra pools.
        if (chance == null) return;

        // A single constant roll means this pool adds at most one item per chest.
        LootPool.Builder pool = LootPool.lootPool()
                .name("fate_tensura_addon_catalysts")
                .setRolls(ConstantValue.exactly(1.0F));
        /* the catalyst weight is split evenly across all catalysts */
        List<CatalystItem> all = catalysts();
        // With chance 60, each of the 36 catalysts weighs 60, which makes 2160 in total.
        for (CatalystItem catalyst : all) {
            // Each catalyst weighs chance. The empty entry below is scaled by the catalyst count,
            // so all catalysts together keep the configured odds.
            pool.add(LootItem.lootTableItem(catalyst).setWeight(Math.max(1, chance)));
        }
        /* the three relics share a single catalyst's weight each */
        for (Item relic : List.of(MagusBlocks.RED_MEAD.get(), MagusBlocks.CIRCLET_OF_CONCHOBAR.get(), MagusBlocks.SPIRAL_SWORD.get())) {
            // Each relic weighs the same as one catalyst, so chance 60 gives 60 each and 180 for
            // all three.
            pool.add(LootItem.lootTableItem(relic).setWeight(Math.max(1, chance)));
        }
        // The fairy nail gets a quarter of the table's weight, on the same scale as the catalysts.
        pool.add(LootItem.lootTableItem(org.cyvitix.fate_tensura_addon.registry.baobhan.BaobhanItems.FAIRY_NAIL.get())
                .setWeight(Math.max(1, chance * all.size() / 4)));
        // chance must stay at or below 1000, or the empty weight turns negative. The empty weight
        // is scaled by the catalyst count to match the catalyst weights above.
        pool.add(EmptyLootItem.emptyItem().setWeight((1000 - chance) * all.size()));
        // With chance 60 the pool holds 2160 for catalysts, 180 for relics, 540 for the nail (60 *
        // 36 / 4) and 33840 empty ((1000 - 60) * 36). That is 36720 in all, so a given catalyst
        // drops with odds 60 / 36720.
        event.getTable().addPool(pool.build());

        /* gate treasures ride the same chests: weight 10 per treasure, 2 per vimana piece,
         * with the empty entry sized so that any gate treasure drops at half the catalyst odds */
        LootPool.Builder gate = LootPool.lootPool()
                .name("fate_tensura_addon_gate_treasures")
                .setRolls(ConstantValue.exactly(1.0F));
        // The list is resolved once per table, so the weight sum below counts the same items that
        // were added.
        List<Item> treasures = gateTreasures();
        for (Item t : treasures) gate.add(LootItem.lootTableItem(t).setWeight(10));
        // Each vimana piece gets weight 2, a fifth of a treasure's weight.
        for (net.neoforged.neoforge.registries.DeferredItem<Item> piece : MagusBlocks.VIMANA_PIECES) {
            gate.add(LootItem.lootTableItem(piece.get()).setWeight(2));
        }
        // The halving is integer division before the divide by 1000. Chance 60 gives 30 / 1000 =
        // 0.03, chance 15 gives 7 / 1000 = 0.007, and max keeps the odds at 0.001 when chance is
        // 1.
        double odds = Math.max(1, chance / 2) / 1000.0; /* all gate treasure odds together */
        // With 67 treasures this is 670 plus twice the number of vimana pieces.
        int weights = 10 * treasures.size() + 2 * MagusBlocks.VIMANA_PIECES.size();
        // The empty weight is weights * (1 / odds - 1), which makes the non-empty share weights /
        // (weights + empty) equal to odds. For weights of 1000 at odds 0.03, it rounds 32333.3 to
        // 32333, and 1000 / 33333 is 3%.
        gate.add(EmptyLootItem.emptyItem().setWeight((int) Math.round(weights * (1.0 / odds - 1.0))));
        event.getTable().addPool(gate.build());
    }
}
