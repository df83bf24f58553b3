/*
 * Places trophy shelves through the server's normal item use and checks what clicks on them do. A
 * trophy in hand is set on an empty shelf, and an empty hand takes it back into the inventory. A
 * second trophy or a non-trophy on a full shelf takes the shelved one back instead of placing
 * anything. Breaking the shelf drops its trophy. Trophies are told apart by their key, which for a
 * player's trophy is "minecraft:player".
 */
package org.cyvitix.fate_tensura_addon.baobhan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.item.baobhan.FeetTrophyItem;
import org.cyvitix.fate_tensura_addon.registry.baobhan.BaobhanItems;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** The trophy shelf: a trophy is set on it by hand, taken back with an empty hand, and dropped when it breaks. */
class TrophyShelfTest {

    /**
     * Every shelf sits at this x and y; the tests differ only by z (0, 4, 8).
     */
    private static final int X = 3100, Y = 100;

    /**
     * Puts stone under the spot, clears the spot and uses the shelf item on the stone's top face,
     * so the shelf lands at (X, Y, z); assertInstanceOf also returns the block entity already
     * typed.
     */
    private static TrophyShelfBlockEntity placeShelf(ServerPlayer player, int z) {
        BlockPos pos = new BlockPos(X, Y, z);
        Started.level().setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        Started.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        useOn(player, pos.below(), Direction.UP, new ItemStack(BaobhanItems.TROPHY_SHELF_ITEM.get()));
        return assertInstanceOf(TrophyShelfBlockEntity.class, Started.level().getBlockEntity(pos));
    }

    /** The player right-clicks the block's face holding the stack (the server's use of a stack on a block). */
    private static InteractionResult useOn(ServerPlayer player, BlockPos pos, Direction face, ItemStack held) {
        // The same stack object is put in the hand and passed in, so count changes made by the
        // interaction show on the caller's stack.
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        return player.gameMode.useItemOn(player, Started.level(), held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos));
    }

    private static InteractionResult useOn(ServerPlayer player, BlockPos pos, ItemStack held) {
        // Clicks the north face where the face does not matter.
        return useOn(player, pos, Direction.NORTH, held);
    }

    @Test
    void trophySetOnTheShelfIsTakenBackWithAnEmptyHand() {
        ServerPlayer player = Started.player("shelf_hunter", X, Y, 0);
        TrophyShelfBlockEntity shelf = placeShelf(player, 0);
        BlockPos pos = shelf.getBlockPos();
        ItemStack trophy = FeetTrophyItem.of(player);
        assertEquals(InteractionResult.CONSUME, useOn(player, pos, trophy));
        // The placed trophy came out of the very stack passed in, leaving it empty.
        assertTrue(trophy.isEmpty());
        assertEquals(Set.of("minecraft:player"), shelf.keys());

        assertEquals(InteractionResult.CONSUME, useOn(player, pos, ItemStack.EMPTY));
        assertTrue(shelf.keys().isEmpty());
        assertTrue(player.getInventory().contains(s -> FeetTrophyItem.key(s) != null));
    }

    @Test
    void fullShelfAndNonTrophiesLetTheClickThroughToTakingTheTrophyBack() {
        ServerPlayer player = Started.player("shelf_full", X, Y, 4);
        TrophyShelfBlockEntity shelf = placeShelf(player, 4);
        BlockPos pos = shelf.getBlockPos();
        useOn(player, pos, FeetTrophyItem.of(player));
        ItemStack second = FeetTrophyItem.of(player);
        assertEquals(InteractionResult.CONSUME, useOn(player, pos, second));
        // Count stays 1: nothing was taken from the second trophy.
        assertEquals(1, second.getCount(), "a full shelf takes no second trophy");
        assertTrue(shelf.keys().isEmpty(), "the click went through to taking the first one back");

        // Sets the second trophy on the now empty shelf, so the dirt click below meets a full
        // shelf.
        useOn(player, pos, second);
        ItemStack dirt = new ItemStack(Items.DIRT);
        assertEquals(InteractionResult.CONSUME, useOn(player, pos, dirt));
        assertEquals(1, dirt.getCount());
        assertTrue(shelf.keys().isEmpty());
    }

    @Test
    void breakingTheShelfDropsItsTrophy() {
        ServerPlayer player = Started.player("shelf_break", X, Y, 8);
        TrophyShelfBlockEntity shelf = placeShelf(player, 8);
        BlockPos pos = shelf.getBlockPos();
        useOn(player, pos, FeetTrophyItem.of(player));
        // Replacing the block with air is enough to drop the trophy; no player break is involved.
        Started.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        List<ItemEntity> drops = Started.level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1));
        assertEquals(1, drops.size());
        assertEquals("minecraft:player", FeetTrophyItem.key(drops.get(0).getItem()));
        // The drops are discarded so no later search near this spot counts them.
        drops.forEach(ItemEntity::discard);
    }
}
