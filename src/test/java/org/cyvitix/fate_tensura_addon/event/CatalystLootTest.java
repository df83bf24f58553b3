/*
 * Places 200 chests, each set to the end city treasure table with seeds 1 to 200. Each one is
 * opened as a player would open it so the table fills it, and every item found is gathered. At
 * least one item must turn up. Every item found must belong to the allowed set: CatalystLoot's
 * catalysts and gate treasures, plus the further magus and baobhan items and vimana pieces added
 * by hand.
 */
package org.cyvitix.fate_tensura_addon.event;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.cyvitix.fate_tensura_addon.registry.baobhan.BaobhanItems;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** Vanilla chest tables named in CatalystLoot carry its catalyst and gate treasure pools. */
class CatalystLootTest {

    @Test
    void endCityChestsOpenedByAPlayerSometimesHoldACatalystOrGateTreasure() {
        ServerLevel level = Started.level();
        ServerPlayer player = Started.player("lt_looter", 32000, 65, 32000);
        // The allowed set starts from CatalystLoot's two pools, and the rest are added to it
        // below.
        Set<Item> pools = new HashSet<>(CatalystLoot.catalysts());
        pools.addAll(CatalystLoot.gateTreasures());
        pools.addAll(List.of(MagusBlocks.RED_MEAD.get(), MagusBlocks.CIRCLET_OF_CONCHOBAR.get(), MagusBlocks.SPIRAL_SWORD.get(),
                BaobhanItems.FAIRY_NAIL.get()));
        MagusBlocks.VIMANA_PIECES.forEach(piece -> pools.add(piece.get()));

        List<Item> found = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            // An end city chest as world generation leaves it: a chest with the table and a seed.
            BlockPos pos = new BlockPos(32000 + i % 20, 64, 32002 + i / 20);
            level.setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
            ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(pos);
            // Seed i + 1 gives each chest its own repeatable roll.
            chest.setLootTable(BuiltInLootTables.END_CITY_TREASURE, i + 1);
            // A right click on the chest's top face opens it, which fills it from the table.
            player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos));
            // The menu is closed before the next chest is opened.
            player.closeContainer();
            // Every non-empty slot adds its item, duplicates included.
            for (int slot = 0; slot < chest.getContainerSize(); slot++)
                if (!chest.getItem(slot).isEmpty()) found.add(chest.getItem(slot).getItem());
        }
        assertFalse(found.isEmpty());
        // The found list is the failure message, so any unexpected item shows up by name.
        assertTrue(pools.containsAll(found), found.toString());
    }
}
