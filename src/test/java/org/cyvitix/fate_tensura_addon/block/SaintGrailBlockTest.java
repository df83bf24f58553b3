/*
 * Tests the grail block on the started server: placing it with its item, taking it back with a
 * right click, and digging it with two tools. placeGrail and rightClick drive the server's use of
 * the main-hand stack on a block face. dig drives a start and a stop break action with server
 * ticks between them. The tests share Started's level, so each one works at its own z or x, and
 * tests that spawn item entities discard them so later searches of the area don't count them.
 */
package org.cyvitix.fate_tensura_addon.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket.Action;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** The Holy Grail: its item sets the grail block with its block entity; a right click picks it up again; only a noble phantasm or a highly magical tool digs it. */
class SaintGrailBlockTest {

    /**
     * The grail tests share this column and height and differ only in z (0 and 4), so a grail left
     * by one test can't sit in another's spot.
     */
    private static final int X = 3040, Y = 100;

    /** The grail placed by the player with the Holy Grail item at (X, Y, z). */
    private static BlockPos placeGrail(ServerPlayer player, int z) {
        ServerLevel level = Started.level();
        BlockPos pos = new BlockPos(X, Y, z);
        // The stone gives the item a solid top face to be used on, and flag 3 both updates
        // neighbours and sends the change to clients.
        level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        // Clearing the spot keeps a block already there from blocking the placement.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Fate_tensura_addon.HOLY_GRAIL.get()));
        // Clicking the UP face of the block below puts the grail at pos itself, one block higher.
        rightClick(player, pos.below(), Direction.UP);
        return pos;
    }

    /** The player right-clicks the block's face with what the main hand holds (the server's use of a stack on a block). */
    private static void rightClick(ServerPlayer player, BlockPos pos, Direction face) {
        // The stack is read from the main hand at call time, so callers must set the hand first.
        // The hit point is the block's centre on the given face.
        player.gameMode.useItemOn(player, Started.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos));
    }

    /**
     * The pickup tests click the north face.
     */
    private static void rightClick(ServerPlayer player, BlockPos pos) {
        rightClick(player, pos, Direction.NORTH);
    }

    @Test
    void holyGrailItemPlacesTheGrailAndARightClickTakesItBack() {
        ServerPlayer player = Started.player("grail_keeper", X, Y, 0);
        BlockPos pos = placeGrail(player, 0);
        assertTrue(Started.level().getBlockState(pos).is(Fate_tensura_addon.SAINT_GRAIL_BLOCK.get()));
        assertInstanceOf(SaintGrailBlockEntity.class, Started.level().getBlockEntity(pos));
        // The single grail item is used up by the placement, leaving the hand empty.
        assertTrue(player.getMainHandItem().isEmpty());

        rightClick(player, pos);
        assertTrue(Started.level().getBlockState(pos).isAir());
        // The right click removes the block and gives the item back, so the same item kind must
        // now be in the inventory.
        assertTrue(player.getInventory().contains(new ItemStack(Fate_tensura_addon.HOLY_GRAIL.get())));
    }

    @Test
    void grailPickedUpWithAFullInventoryIsDroppedAtThePlayer() {
        ServerPlayer player = Started.player("grail_full_hands", X, Y, 4);
        BlockPos pos = placeGrail(player, 4);
        // Slots 0 to 35 (hotbar and main inventory) get full stacks of dirt, so the grail has no
        // free slot to go into.
        for (int i = 0; i < 36; i++) player.getInventory().setItem(i, new ItemStack(Items.DIRT, 64));

        rightClick(player, pos);
        assertTrue(Started.level().getBlockState(pos).isAir());
        // The search box is the player's box grown by 2 blocks on each side, and only grail items
        // count, so exactly one drop is expected.
        List<ItemEntity> dropped = Started.level().getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(2),
                e -> e.getItem().is(Fate_tensura_addon.HOLY_GRAIL.get()));
        assertEquals(1, dropped.size());
        dropped.forEach(ItemEntity::discard);
    }

    /** Digs the block for the 20 ticks the player's side takes at 0.05 a tick, as a player holding attack does. */
    private static void dig(ServerPlayer player, BlockPos pos) {
        int top = Started.level().getMaxBuildHeight();
        // Passing the build height lets the server check the position against it; the last
        // argument is the action's sequence number, 1 for the start and 2 for the stop.
        player.gameMode.handleBlockBreakAction(pos, Action.START_DESTROY_BLOCK, Direction.UP, top, 1);
        // 19 server ticks pass between start and stop, so the server counts the dig as lasting
        // about as long as the 20 ticks the doc comment gives for a 0.05-a-tick tool.
        for (int i = 0; i < 19; i++) Started.server().tickServer(() -> true);
        player.gameMode.handleBlockBreakAction(pos, Action.STOP_DESTROY_BLOCK, Direction.UP, top, 2);
    }

    @Test
    void excaliburBreaksTheGrailWhereANetheriteSwordMakesNoProgress() {
        // These coordinates keep the dig test far from the grails placed at X.
        ServerPlayer player = Started.player("tg_grail_breaker", 20000, 100, 0);
        BlockPos pos = new BlockPos(20002, 100, 0);
        // The block is set directly rather than placed with the item, since only digging is under
        // test here.
        Started.level().setBlock(pos, Fate_tensura_addon.SAINT_GRAIL_BLOCK.get().defaultBlockState(), 3);

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Fate_tensura_addon.EXCALIBUR_ITEM.get()));
        dig(player, pos);
        assertTrue(Started.level().getBlockState(pos).isAir(), "a noble phantasm breaks the grail");

        // The first dig left air, so the grail is set again before the second tool tries.
        Started.level().setBlock(pos, Fate_tensura_addon.SAINT_GRAIL_BLOCK.get().defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.NETHERITE_SWORD));
        dig(player, pos);
        // The same dig time with the netherite sword leaves the block in place.
        assertFalse(Started.level().getBlockState(pos).isAir(), "below the pure magisteel tier nothing is dug");
    }
}
