/*
 * Exercises the insect pot block on the shared level: placing its tier-1 block item with a real
 * use on a block, and its ticker. It also covers the menu opened by a client click, the
 * item-handler capability, feeding by hand, bug jars and what breaking it drops. Each test places
 * its own pot on fresh stone at a different z, so no two tests share a pot. The tests read
 * pot.data().get(2) as the pot's stored food.
 */
package org.cyvitix.fate_tensura_addon.magus.matou;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The insect pot: placing it, its ticker, its menu, its item-handler capability and its rules. */
class InsectPotTest {

    private static final int X = 3000, Y = 100;

    /** A tier-1 pot placed by the player with its block item on a stone floor at (X, Y, z). */
    private static InsectPotBlockEntity placePot(ServerPlayer player, int z) {
        ServerLevel level = Started.level();
        BlockPos pos = new BlockPos(X, Y, z);
        // Stone goes below and air at the spot itself, so the placement has a free space whatever
        // was there before.
        level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        // Clicking the UP face of the stone places the pot at pos, spending the block item held in
        // the main hand.
        useOn(player, pos.below(), Direction.UP, new ItemStack(MagusBlocks.INSECT_POT_1_ITEM.get()));
        // assertInstanceOf both fails when no pot was placed and returns the block entity already
        // cast.
        return assertInstanceOf(InsectPotBlockEntity.class, level.getBlockEntity(pos));
    }

    /** Server ticks up to the next one whose game time is a multiple of 20, when the pot's ticker works. */
    private static void tickOnce() {
        // The do-while ticks at least once, so a game time already on a multiple of 20 moves on to
        // the next one. At time 40 it runs twenty ticks, reaching 60; at 37 it runs three.
        do Started.server().tickServer(() -> true); while (Started.level().getGameTime() % 20 != 0);
    }

    /** The player right-clicks the block's face holding the stack (the server's use of a stack on a block). */
    private static InteractionResult useOn(ServerPlayer player, BlockPos pos, Direction face, ItemStack held) {
        // The stack passed in is the one put in the hand and used, so callers can read its count
        // afterwards to see what was taken.
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        return player.gameMode.useItemOn(player, Started.level(), held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos));
    }

    /**
     * Defaults to the north face; the tests use this form for clicks on the pot itself.
     */
    private static InteractionResult useOn(ServerPlayer player, BlockPos pos, ItemStack held) {
        return useOn(player, pos, Direction.NORTH, held);
    }

    @Test
    void placedPotIsOwnedAndItsTickerEatsTheFoodSlot() {
        ServerPlayer player = Started.player("pot_placer", X, Y, 0);
        InsectPotBlockEntity pot = placePot(player, 0);
        assertEquals(player.getUUID(), pot.owner());
        assertTrue(player.getMainHandItem().isEmpty(), "the block item is spent");

        // Five rotten flesh in the food slot are expected to leave the slot and show as 5 stored
        // food after one ticker run.
        pot.input().setItem(0, new ItemStack(Items.ROTTEN_FLESH, 5));
        tickOnce();
        assertEquals(5, pot.data().get(2), "food taken from the slot");
        assertTrue(pot.input().getItem(0).isEmpty());
    }

    @Test
    void menuOpenedOnThePotHoldsItsFoodSlotAndShiftClicksOnlyFleshIntoIt() {
        Minecraft mc = Minecraft.getInstance();
        // The client's player, on a stone block a block and a half north of the pot, looks down at it and clicks.
        Started.level().setBlock(new BlockPos(X, Y - 1, 2), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer player = Started.client(X + 0.5, Y, 2.5);
        InsectPotBlockEntity pot = placePot(player, 4);
        player.setXRot(30);
        // A tick between the pitch change and the click lets the new rotation reach the client.
        Started.server().tickServer(() -> true);
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS, 0);
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE, 0);
        Started.server().tickServer(() -> true);
        InsectPotMenu menu = assertInstanceOf(InsectPotMenu.class, player.containerMenu);
        // One food slot plus the player's 36 (27 inventory and 9 hotbar), which places the hotbar
        // at menu slots 28 to 36.
        assertEquals(1 + 36, menu.slots.size());
        assertSame(pot.input(), menu.getSlot(0).container);

        // Hotbar slot 0 is menu slot 28; slot 1 is 29.
        player.getInventory().setItem(0, new ItemStack(Items.ROTTEN_FLESH, 10));
        player.getInventory().setItem(1, new ItemStack(Items.DIRT, 3));
        // Quick-moving hotbar slot 0 (menu 28) moves all 10 flesh into the food slot. The dirt in
        // menu 29 is refused and stays put.
        menu.clicked(28, 0, ClickType.QUICK_MOVE, player);
        menu.clicked(29, 0, ClickType.QUICK_MOVE, player);
        assertEquals(10, pot.input().getItem(0).getCount());
        assertTrue(player.getInventory().getItem(0).isEmpty());
        assertEquals(3, player.getInventory().getItem(1).getCount(), "dirt stays in the player's inventory");

        // Shift-clicking the food slot sends it back, filling from the hotbar end (hotbar slot 8).
        menu.clicked(0, 0, ClickType.QUICK_MOVE, player);
        assertTrue(pot.input().getItem(0).isEmpty());
        // Hotbar slot 8 is menu slot 36, the last one, which is where the returned flesh lands.
        assertEquals(10, player.getInventory().getItem(8).getCount());
        mc.player.closeContainer();
    }

    @Test
    void itemHandlerCapabilityIsTheFoodSlotAndRefusesNonFood() {
        ServerPlayer player = Started.player("pot_cap", X, Y, 8);
        InsectPotBlockEntity pot = placePot(player, 8);
        // The capability is queried at the pot's position from its top face, and it must expose
        // one slot.
        IItemHandler handler = Started.level().getCapability(Capabilities.ItemHandler.BLOCK, pot.getBlockPos(), Direction.UP);
        assertNotNull(handler);
        assertEquals(1, handler.getSlots());

        ItemStack dirt = new ItemStack(Items.DIRT, 4);
        // insertItem returns what it did not take: all 4 dirt come back. The 7 flesh leave an
        // empty remainder and sit in the food slot.
        assertEquals(4, handler.insertItem(0, dirt, false).getCount(), "non-food is handed back");
        assertTrue(handler.insertItem(0, new ItemStack(Items.ROTTEN_FLESH, 7), false).isEmpty());
        assertEquals(7, pot.input().getItem(0).getCount());
    }

    @Test
    void feedingByHandStopsAtTheTierCeilingAndThenOpensTheMenu() {
        ServerPlayer player = Started.player("pot_feed", X, Y, 12);
        InsectPotBlockEntity pot = placePot(player, 12);
        BlockPos pos = pot.getBlockPos();
        // Each use taking flesh returns CONSUME. The two stacks of 64 go straight into store with
        // no ticker run, reaching the tier-1 ceiling of 128.
        assertEquals(InteractionResult.CONSUME, useOn(player, pos, new ItemStack(Items.ROTTEN_FLESH, 64)));
        ItemStack second = new ItemStack(Items.ROTTEN_FLESH, 64);
        assertEquals(InteractionResult.CONSUME, useOn(player, pos, second));
        assertEquals(128, pot.data().get(2), "tier 1 holds at most 128 food");
        // While feeding succeeds, the player's own inventory menu stays open.
        assertSame(player.inventoryMenu, player.containerMenu);
        ItemStack third = new ItemStack(Items.ROTTEN_FLESH, 64);
        // At the ceiling, the third use still returns CONSUME but takes nothing, and opens the
        // pot's menu instead.
        assertEquals(InteractionResult.CONSUME, useOn(player, pos, third));
        assertEquals(64, third.getCount(), "a full pot takes nothing");
        assertInstanceOf(InsectPotMenu.class, player.containerMenu);
        player.closeContainer();
    }

    @Test
    void bugJarIsInjectedOnlyWhenOneTierBelowThePot() {
        ServerPlayer player = Started.player("pot_jar", X, Y, 16);
        InsectPotBlockEntity pot = placePot(player, 16);
        BlockPos pos = pot.getBlockPos();
        // A BLOOD_LARVA jar is refused by this tier-1 pot, while the LARVA jar below is taken and
        // emptied, adding one bug.
        ItemStack sameTier = BugJarItem.of(BugKind.BLOOD_LARVA);
        useOn(player, pos, sameTier);
        assertEquals(1, sameTier.getCount(), "a refused jar is kept");
        assertEquals(0, pot.bugs());
        assertInstanceOf(InsectPotMenu.class, player.containerMenu, "the menu opens instead");
        player.closeContainer();

        ItemStack larva = BugJarItem.of(BugKind.LARVA);
        assertEquals(InteractionResult.CONSUME, useOn(player, pos, larva));
        assertTrue(larva.isEmpty());
        assertEquals(1, pot.bugs());
    }

    @Test
    void breakingThePotDropsOnlyTheFoodSlot() {
        ServerPlayer player = Started.player("pot_break", X, Y, 20);
        InsectPotBlockEntity pot = placePot(player, 20);
        BlockPos pos = pot.getBlockPos();
        pot.input().setItem(0, new ItemStack(Items.ROTTEN_FLESH, 9));
        // A bug is inserted alongside the food, so the drop check can show that it does not come
        // out as an item.
        pot.insert(BugKind.LARVA);
        // Replacing the pot with air breaks it. The only drop must be the 9 flesh of the food
        // slot.
        Started.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);

        // The box around the pot, grown by one block, catches the dropped items, which are
        // discarded afterwards.
        List<ItemEntity> drops = Started.level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1));
        assertEquals(1, drops.size());
        assertTrue(drops.get(0).getItem().is(Items.ROTTEN_FLESH));
        assertEquals(9, drops.get(0).getItem().getCount());
        drops.forEach(ItemEntity::discard);
    }
}
