/*
 * Drives the jewel workbench through the server's own item use: a player places the bench,
 * right-clicks it to open its menu, and the tests check the menu's slots and shift-click routing,
 * the magicule paid to start a cut, the exact tick the jewel appears, and the items dropped when
 * the block is removed. Each test takes its own z on the same X column. A cut starts from the
 * menu's cut button, takes one gem from the input, and is finished by the level ticking the bench.
 */
package org.cyvitix.fate_tensura_addon.magus.tohsaka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.workshop.Workshops;
import org.cyvitix.fate_tensura_addon.registry.magus.TohsakaItems;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** The jewel workbench: placing it, its menu, the cut its ticker finishes, and its rules. */
class JewelWorkbenchTest {

    /**
     * Column shared by every bench; the tests use z = 0, 10, 20 and 30, so each bench has its own
     * spot.
     */
    private static final int X = 3080, Y = 100;

    private static ServerLevel level() {
        return Started.level();
    }

    /** A player with the given magicule (and as much room for it). */
    private static ServerPlayer cutter(String name, int z, double magicule) {
        ServerPlayer player = Started.player(name, X, Y, z);
        EnergyHelper.setMaxMagicule(player, magicule);
        TensuraStorages.getExistenceFrom(player).setMagicule(magicule);
        return player;
    }

    /** A bench placed by the player, and its menu opened by a right click. */
    private static JewelWorkbenchMenu benchMenu(ServerPlayer player, int z) {
        BlockPos pos = new BlockPos(X, Y, z);
        // Stone below and air at the spot, so the placing click lands on a solid top face and the
        // bench goes into the cleared block above it.
        level().setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TohsakaItems.JEWEL_WORKBENCH_ITEM.get()));
        // Clicking the top face of the block below puts the held bench at pos; the second click,
        // on pos itself, opens the menu.
        rightClick(player, pos.below(), Direction.UP);
        assertInstanceOf(JewelWorkbenchBlockEntity.class, level().getBlockEntity(pos));
        rightClick(player, pos, Direction.NORTH);
        return assertInstanceOf(JewelWorkbenchMenu.class, player.containerMenu);
    }

    /** The player right-clicks the block's face with what the main hand holds (the server's use of a stack on a block). */
    private static void rightClick(ServerPlayer player, BlockPos pos, Direction face) {
        player.gameMode.useItemOn(player, level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos));
    }

    private static JewelWorkbenchBlockEntity bench(int z) {
        // The cast is unchecked; it is only reached after benchMenu has asserted a bench block
        // entity at this spot.
        return (JewelWorkbenchBlockEntity) level().getBlockEntity(new BlockPos(X, Y, z));
    }

    /** n server ticks: the level ticks the bench with its ticker. */
    private static void tick(int n) {
        for (int i = 0; i < n; i++) Started.server().tickServer(() -> true);
    }

    private static double magicule(ServerPlayer player) {
        return TensuraStorages.getExistenceFrom(player).getMagicule();
    }

    @Test
    void menuHoldsTheBenchSlotsAndShiftClicksOnlyGemsIntoTheInput() {
        ServerPlayer player = cutter("bench_menu", 0, 0);
        JewelWorkbenchMenu menu = benchMenu(player, 0);
        JewelWorkbenchBlockEntity bench = bench(0);
        // Two bench slots (input and output) plus the player's 36 inventory slots.
        assertEquals(2 + 36, menu.slots.size());
        assertSame(bench.items(), menu.getSlot(JewelWorkbenchBlockEntity.SLOT_IN).container);
        // The output slot refuses even a gem, so the cut is the only thing that fills it.
        assertFalse(menu.getSlot(JewelWorkbenchBlockEntity.SLOT_OUT).mayPlace(new ItemStack(GemKind.RUBY.gem())));

        // Hotbar slots 0 and 1 are menu slots 29 and 30.
        player.getInventory().setItem(0, new ItemStack(GemKind.RUBY.gem(), 3));
        player.getInventory().setItem(1, new ItemStack(Items.DIRT, 3));
        menu.clicked(29, 0, ClickType.QUICK_MOVE, player);
        menu.clicked(30, 0, ClickType.QUICK_MOVE, player);
        // All three rubies land in SLOT_IN.
        assertEquals(3, bench.items().getItem(JewelWorkbenchBlockEntity.SLOT_IN).getCount());
        assertEquals(3, player.getInventory().getItem(1).getCount(), "dirt stays with the player");
    }

    @Test
    void cutInTheCuttersOwnParacelsusWorkshopAlwaysYieldsTheJewel() {
        ServerPlayer player = cutter("bench_safe", 10, 10_000);
        JewelWorkbenchMenu menu = benchMenu(player, 10);
        JewelWorkbenchBlockEntity bench = bench(10);
        BlockPos pos = bench.getBlockPos();
        // A grade 1 Paracelsus workshop owned by the player, covering three blocks around the
        // bench; the finally block sets grade 0 over just the bench's block, so the workshop does
        // not stay in place after this test.
        Workshops.set(level(), pos, Direction.NORTH, player.getUUID(), 1, new AABB(pos).inflate(3), MagusFamily.PARACELSUS);
        try {
            bench.items().setItem(JewelWorkbenchBlockEntity.SLOT_IN, new ItemStack(GemKind.RUBY.gem(), 2));
            assertTrue(menu.clickMenuButton(player, JewelWorkbenchMenu.BUTTON_CUT));
            assertEquals(1, bench.items().getItem(JewelWorkbenchBlockEntity.SLOT_IN).getCount(), "one gem goes under the tool");
            // A non-magus pays the safe 800 at the 2.5 cost multiplier.
            assertEquals(10_000 - 2_000, magicule(player), 1e-6);

            // The output is still empty one tick before WORKSHOP_CUT_TICKS and holds the jewel on
            // that tick, which pins the cut time exactly.
            tick(JewelWorkbenchBlockEntity.WORKSHOP_CUT_TICKS - 1);
            assertTrue(bench.items().getItem(JewelWorkbenchBlockEntity.SLOT_OUT).isEmpty());
            tick(1);
            assertTrue(bench.items().getItem(JewelWorkbenchBlockEntity.SLOT_OUT).is(GemKind.RUBY.jewel()));
            // Once the jewel is out, the menu no longer reports a cut in progress.
            assertFalse(menu.cutting());
        } finally {
            Workshops.set(level(), pos, Direction.NORTH, player.getUUID(), 0, new AABB(pos), MagusFamily.PARACELSUS);
        }
    }

    @Test
    void cutOutsideAWorkshopCostsDoubleAndWithoutTheMagiculeNothingStarts() {
        // 3,000 lies between the workshop price of 2,000 (800 × 2.5) and the outside price of
        // 4,000, so only the doubled cost is out of reach.
        ServerPlayer player = cutter("bench_poor", 20, 3_000);
        JewelWorkbenchMenu menu = benchMenu(player, 20);
        JewelWorkbenchBlockEntity bench = bench(20);
        bench.items().setItem(JewelWorkbenchBlockEntity.SLOT_IN, new ItemStack(GemKind.RUBY.gem()));
        // 1600 × 2.5 = 4000 is more than the 3000 the player has.
        menu.clickMenuButton(player, JewelWorkbenchMenu.BUTTON_CUT);
        // The refused cut leaves the gem in place, no cut running, and the full 3,000 unspent; the
        // button's return value is not checked.
        assertEquals(1, bench.items().getItem(JewelWorkbenchBlockEntity.SLOT_IN).getCount());
        assertFalse(menu.cutting());
        assertEquals(3_000, magicule(player), 1e-6);
    }

    @Test
    void breakingTheBenchDropsItsGemAndJewel() {
        ServerPlayer player = cutter("bench_break", 30, 0);
        benchMenu(player, 30);
        JewelWorkbenchBlockEntity bench = bench(30);
        BlockPos pos = bench.getBlockPos();
        bench.items().setItem(JewelWorkbenchBlockEntity.SLOT_IN, new ItemStack(GemKind.RUBY.gem(), 2));
        bench.items().setItem(JewelWorkbenchBlockEntity.SLOT_OUT, new ItemStack(GemKind.RUBY.jewel()));
        // Replacing the bench with air through setBlock is expected to drop both its slots as item
        // entities within one block of pos.
        level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);

        List<ItemEntity> drops = level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1));
        // Gem counts are summed across item entities, since the two gems may drop as one stack or
        // as several.
        assertEquals(2, drops.stream().filter(e -> e.getItem().is(GemKind.RUBY.gem())).mapToInt(e -> e.getItem().getCount()).sum());
        assertEquals(1, drops.stream().filter(e -> e.getItem().is(GemKind.RUBY.jewel())).count());
        drops.forEach(ItemEntity::discard);
    }
}
