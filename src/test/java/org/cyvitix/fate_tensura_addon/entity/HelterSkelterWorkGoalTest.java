/*
 * Two server-side tests send the work action, from the client, for a Helter Skelter bound to the
 * client player and holding a steam tool. Each station has a chest on its east side with 8 coal in
 * slot 0. Each test then ticks the server at most 2000 times, stopping as soon as its expected
 * result shows up. For the drill at a mining station, that is stone or cobblestone in any chest
 * slot after the first. For the tractor at a farming station, it is farmland in the dirt field,
 * and a stone block set into that dirt must still be stone afterwards.
 */
package org.cyvitix.fate_tensura_addon.entity;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;
import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.block.steam.WorkingStationMenu;
import org.cyvitix.fate_tensura_addon.network.WorkingStationPayloads;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

class HelterSkelterWorkGoalTest {

    @Test
    void aDrillerPostedToAMiningStationPutsTheStoneItMinesIntoTheChestBesideIt() {
        ServerLevel level = Started.level();
        BlockPos station = new BlockPos(80500, 70, 0);
        // Fills a 13 by 13 area, x and z from -6 to 6 around the station, with stone from 4 to 1
        // blocks below the station's y of 70.
        for (BlockPos p : BlockPos.betweenClosed(station.offset(-6, -4, -6), station.offset(6, -1, 6)))
            level.setBlockAndUpdate(p, Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(station, Fate_tensura_addon.MINING_STATION.get().defaultBlockState());
        BlockPos chestPos = station.east();
        level.setBlockAndUpdate(chestPos, Blocks.CHEST.defaultBlockState());
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(chestPos);
        // Coal goes in slot 0, and the scan below starts at slot 1, so the coal itself never
        // counts as stored output.
        chest.setItem(0, new ItemStack(Items.COAL, 8));

        ServerPlayer player = Started.client(80500.5, 70, 3.5);
        HelterSkelterEntity hs = AllEntities.HELTER_SKELTER.get().create(level);
        // The worker starts at z 1.5, between the station at z 0 and the player at z 3.5.
        hs.moveTo(80500.5, 70, 1.5, 0, 0);
        hs.bindTo(player);
        hs.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Fate_tensura_addon.STEAM_DRILL.get()));
        level.addFreshEntity(hs);

        // The payload carries the station position, the worker's UUID and the work action id; the
        // server handles it during the ticks below.
        PacketDistributor.sendToServer(new WorkingStationPayloads.Action(station, hs.getUUID(), WorkingStationMenu.ACTION_WORK));

        boolean stored = false;
        // The loop runs at most 2000 ticks and ends early once stored is true; |= keeps a true
        // once it is found.
        for (int t = 0; t < 2000 && !stored; t++) {
            Started.server().tickServer(() -> true);
            for (int i = 1; i < chest.getContainerSize(); i++)
                stored |= chest.getItem(i).is(Items.COBBLESTONE) || chest.getItem(i).is(Items.STONE);
        }
        assertTrue(stored);
    }

    @Test
    void aTractorWithNoDirtInTheChestLeavesTheStoneInItsFieldAndTillsTheDirt() {
        ServerLevel level = Started.level();
        BlockPos station = new BlockPos(80600, 70, 0);
        // Stone from 4 to 2 blocks below the station, topped by a dirt layer 1 below across the
        // same 13 by 13 area.
        for (BlockPos p : BlockPos.betweenClosed(station.offset(-6, -4, -6), station.offset(6, -2, 6)))
            level.setBlockAndUpdate(p, Blocks.STONE.defaultBlockState());
        for (BlockPos p : BlockPos.betweenClosed(station.offset(-6, -1, -6), station.offset(6, -1, 6)))
            level.setBlockAndUpdate(p, Blocks.DIRT.defaultBlockState());
        // One stone block at offset (3, -1, 0) replaces dirt in the field; the final assertion
        // requires it to still be stone.
        BlockPos stone = station.offset(3, -1, 0);
        level.setBlockAndUpdate(stone, Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(station, Fate_tensura_addon.FARMING_STATION.get().defaultBlockState());
        BlockPos chestPos = station.east();
        level.setBlockAndUpdate(chestPos, Blocks.CHEST.defaultBlockState());
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(chestPos);
        chest.setItem(0, new ItemStack(Items.COAL, 8));

        ServerPlayer player = Started.client(80600.5, 70, 3.5);
        HelterSkelterEntity hs = AllEntities.HELTER_SKELTER.get().create(level);
        hs.moveTo(80600.5, 70, 1.5, 0, 0);
        hs.bindTo(player);
        hs.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Fate_tensura_addon.STEAM_TRACTOR.get()));
        level.addFreshEntity(hs);

        PacketDistributor.sendToServer(new WorkingStationPayloads.Action(station, hs.getUUID(), WorkingStationMenu.ACTION_WORK));

        boolean tilled = false;
        for (int t = 0; t < 2000 && !tilled; t++) {
            Started.server().tickServer(() -> true);
            // The scan covers only the inner 9 by 9 part, from -4 to 4, of the 13 by 13 dirt
            // layer; the stone at x + 3 lies inside it.
            for (BlockPos p : BlockPos.betweenClosed(station.offset(-4, -1, -4), station.offset(4, -1, 4)))
                tilled |= level.getBlockState(p).is(Blocks.FARMLAND);
        }
        assertTrue(tilled);
        // Passes only if the tractor tilled some dirt while leaving this stone block as it was.
        assertTrue(level.getBlockState(stone).is(Blocks.STONE));
    }
}
