/*
 * Tests the Angrboda steam engine placed by players in Started's level: its multi-block footprint,
 * ownership, fitted modules, the ticker's processing, the vault's item-handler capability, the
 * paged vault menu, and teardown. engine() clears a 5×3×5 site, places the item on its stone floor
 * and returns the core's block entity. Modules and menus are then used by right-clicking the core
 * through useOn. Each test uses its own z in steps of 10, so the 5-wide footprints never touch.
 * tick() advances the whole server so the level runs the engine's ticker, and saw() checks the
 * translated chat messages a player received by key.
 */
package org.cyvitix.fate_tensura_addon.block.steam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** The Angrboda steam engine: placing it, its ticker, its vault menu, its item-handler capability and its rules. */
class AngrbodaTest {

    /**
     * The z values 40 to 130 used by the tests are 10 apart, and a footprint spans only z−2 to
     * z+2.
     */
    private static final int X = 3020, Y = 100;

    private static ServerLevel level() {
        return Started.level();
    }

    /** Clears the 5×3×5 footprint around (X, Y, z) and lays a stone floor below it. */
    private static BlockPos clearSite(int z) {
        BlockPos core = new BlockPos(X, Y, z);
        // betweenClosed includes both corners: 5 in x, 3 in y from the core up, and 5 in z, which
        // makes 75 cells.
        for (BlockPos p : BlockPos.betweenClosed(core.offset(-2, 0, -2), core.offset(2, 2, 2))) {
            level().setBlock(p, Blocks.AIR.defaultBlockState(), 3);
        }
        // Only the cell under the core gets stone, giving the item a face to be used on.
        level().setBlock(core.below(), Blocks.STONE.defaultBlockState(), 3);
        return core;
    }

    private static InteractionResult placeEngine(ServerPlayer player, BlockPos core) {
        // Using the item on the top of the block below puts the core at core.
        return useOn(player, core.below(), Direction.UP, new ItemStack(Fate_tensura_addon.STEAM_ENGINE_ANGRBODA_ITEM.get()));
    }

    /** The player right-clicks the block's face holding the stack (the server's use of a stack on a block). */
    private static InteractionResult useOn(ServerPlayer player, BlockPos pos, Direction face, ItemStack stack) {
        // The very stack passed in goes into the hand, so tests can check that same object
        // afterwards to see whether it was used up.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player.gameMode.useItemOn(player, level(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos));
    }

    /** An engine placed by the player at (X, Y, z). */
    private static AngrbodaBlockEntity engine(ServerPlayer player, int z) {
        BlockPos core = clearSite(z);
        placeEngine(player, core);
        // assertInstanceOf returns the cast value, so this both checks the core and hands back its
        // block entity.
        return assertInstanceOf(AngrbodaBlockEntity.class, level().getBlockEntity(core));
    }

    /** Right-clicks the block at pos with the stack. */
    private static void useItem(ServerPlayer player, BlockPos pos, ItemStack stack) {
        useOn(player, pos, Direction.NORTH, stack);
    }

    /** n server ticks: each moves the clock on by one and the level ticks the engine with its ticker. */
    private static void tick(int n) {
        // The supplier always answers true to the server's "is there time left" check, so each
        // tick does its full work.
        for (int i = 0; i < n; i++) Started.server().tickServer(() -> true);
    }

    private static boolean saw(ServerPlayer player, String key) {
        // The expected component is rebuilt with the received message's own style, so only the key
        // and content decide the match.
        return player.getReceivedMessages().stream()
                .anyMatch(m -> m.equals(Component.translatable(key).withStyle(m.getStyle())));
    }

    private static int stored(AngrbodaBlockEntity hub, Item item) {
        return hub.count(s -> s.is(item));
    }

    @Test
    void placedEngineFillsItsFootprintWithPartsAndBelongsToThePlacer() {
        ServerPlayer player = Started.player("angrboda_placer", X, Y, 40);
        AngrbodaBlockEntity hub = engine(player, 40);
        assertEquals(player.getUUID(), hub.getOwner());
        assertTrue(player.getMainHandItem().isEmpty());
        List<BlockPos> parts = AngrbodaBlock.parts(hub.getBlockPos());
        // 74 is the 75 footprint cells minus the core itself.
        assertEquals(74, parts.size());
        for (BlockPos p : parts) {
            assertTrue(level().getBlockState(p).is(Fate_tensura_addon.ANGRBODA_PART.get()), "part at " + p);
        }
    }

    @Test
    void fittedGrindingModuleLetsTheTickerTurnCobblestoneIntoSand() {
        ServerPlayer player = Started.player("angrboda_grinder", X, Y, 50);
        AngrbodaBlockEntity hub = engine(player, 50);
        ItemStack module = new ItemStack(Fate_tensura_addon.GRINDING_MODULE.get());
        useItem(player, hub.getBlockPos(), module);
        assertTrue(module.isEmpty(), "the module is used up");
        assertEquals(1, hub.modules(AngrbodaBlockEntity.Module.GRINDING));

        // Two cobblestone go in; after one CHARCOAL_TICKS period exactly one is ground, leaving 1
        // sand and 1 cobblestone.
        hub.insert(new ItemStack(Items.COBBLESTONE, 2));
        tick(AngrbodaBlockEntity.CHARCOAL_TICKS);
        assertEquals(1, stored(hub, Items.SAND));
        assertEquals(1, stored(hub, Items.COBBLESTONE));
    }

    @Test
    void itemHandlerOfCoreAndPartsIsTheVaultUpToCapacity() {
        ServerPlayer player = Started.player("angrboda_cap", X, Y, 60);
        AngrbodaBlockEntity hub = engine(player, 60);
        // offset(2, 2, -2) is a top corner of the footprint, which is a part and not the core.
        BlockPos corner = hub.getBlockPos().offset(2, 2, -2);
        IItemHandler viaCore = level().getCapability(Capabilities.ItemHandler.BLOCK, hub.getBlockPos(), Direction.UP);
        IItemHandler viaPart = level().getCapability(Capabilities.ItemHandler.BLOCK, corner, Direction.UP);
        assertNotNull(viaCore);
        assertNotNull(viaPart);
        assertEquals(AngrbodaBlockEntity.BASE_STORAGE, viaCore.getSlots());
        assertEquals(AngrbodaBlockEntity.BASE_STORAGE, viaPart.getSlots());

        // Inserting for real (simulate false) into slot 5 through a part; an empty remainder means
        // all 3 diamonds were taken.
        assertTrue(viaPart.insertItem(5, new ItemStack(Items.DIAMOND, 3), false).isEmpty());
        assertEquals(3, hub.storage().getItem(5).getCount(), "a part inserts into the core's vault");
        ItemStack beyond = new ItemStack(Items.DIAMOND);
        // Slot BASE_STORAGE is one past the last visible slot, so the handler hands back the very
        // same stack, untouched.
        assertSame(beyond, viaCore.insertItem(AngrbodaBlockEntity.BASE_STORAGE, beyond, false), "slots past capacity stay hidden");

        useItem(player, hub.getBlockPos(), new ItemStack(Fate_tensura_addon.STORAGE_MODULE.get()));
        // After a storage module, the handler queried anew from a part shows PAGE more slots.
        assertEquals(AngrbodaBlockEntity.BASE_STORAGE + AngrbodaBlockEntity.PAGE,
                level().getCapability(Capabilities.ItemHandler.BLOCK, corner, Direction.UP).getSlots());
    }

    @Test
    void partWithoutACoreExposesNoItemHandler() {
        // One block above the cleared core spot, with no engine anywhere near it.
        BlockPos lone = clearSite(70).above();
        level().setBlock(lone, Fate_tensura_addon.ANGRBODA_PART.get().defaultBlockState(), 3);
        assertNull(level().getCapability(Capabilities.ItemHandler.BLOCK, lone, Direction.UP));
        // Put back to air so the lone part does not stay in the shared level.
        level().setBlock(lone, Blocks.AIR.defaultBlockState(), 3);
    }

    @Test
    void vaultMenuShowsOnePageAndShiftClicksIntoIt() {
        ServerPlayer player = Started.player("angrboda_menu", X, Y, 80);
        AngrbodaBlockEntity hub = engine(player, 80);
        // An empty hand on the core opens the vault menu for its owner.
        useItem(player, hub.getBlockPos(), ItemStack.EMPTY);
        AngrbodaStorageMenu menu = assertInstanceOf(AngrbodaStorageMenu.class, player.containerMenu);
        // One page of 54 vault slots plus the player's 36 slots.
        assertEquals(54 + 36, menu.slots.size());
        assertEquals(2, menu.pages(), "108 slots are two pages of 54");

        // Hotbar slot 0 is menu slot 81; it goes into the first free vault slot of the page.
        player.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 5));
        // 54 vault slots plus 27 main-inventory slots make hotbar slot 0 menu slot 81.
        menu.clicked(81, 0, ClickType.QUICK_MOVE, player);
        assertEquals(5, hub.storage().getItem(0).getCount());
        assertTrue(player.getInventory().getItem(0).isEmpty());

        // Slot 54 is the first slot of the second page, so it is not shown while page 0 is open.
        hub.storage().setItem(54, new ItemStack(Items.EMERALD, 2));
        assertTrue(menu.clickMenuButton(player, AngrbodaStorageMenu.BUTTON_NEXT));
        assertTrue(menu.getSlot(0).getItem().is(Items.EMERALD), "page 1 starts at vault slot 54");
        // Past the last page the button returns false, and the page stays at 1.
        assertFalse(menu.clickMenuButton(player, AngrbodaStorageMenu.BUTTON_NEXT), "there is no third page");
        assertEquals(1, menu.page());

        // Shift-clicking out of the vault fills the player's inventory from the hotbar end.
        menu.clicked(0, 0, ClickType.QUICK_MOVE, player);
        assertTrue(hub.storage().getItem(54).isEmpty());
        // The whole 2-emerald stack moved, landing in hotbar slot 8.
        assertEquals(2, player.getInventory().getItem(8).getCount());
    }

    @Test
    void placementFailsWhenAnyFootprintCellIsTaken() {
        ServerPlayer player = Started.player("angrboda_blocked", X, Y, 90);
        BlockPos core = clearSite(90);
        // A single stone at the far top corner takes one of the 75 cells.
        level().setBlock(core.offset(-2, 2, 2), Blocks.STONE.defaultBlockState(), 3);
        assertEquals(InteractionResult.FAIL, placeEngine(player, core));
        assertTrue(level().getBlockState(core).isAir());
        // Neither the core nor a neighbouring part cell is set, so a refused placement puts no
        // blocks down at all.
        assertTrue(level().getBlockState(core.offset(1, 0, 0)).isAir());
        assertEquals(1, player.getMainHandItem().getCount(), "the engine item is kept");
        assertTrue(saw(player, "fate_tensura_addon.angrboda.no_room"));
    }

    @Test
    void breakingAPartTakesTheWholeEngineDownAndDropsItsContents() {
        ServerPlayer player = Started.player("angrboda_breaker", X, Y, 100);
        AngrbodaBlockEntity hub = engine(player, 100);
        BlockPos core = hub.getBlockPos();
        useItem(player, core, new ItemStack(Fate_tensura_addon.COOKING_MODULE.get()));
        hub.insert(new ItemStack(Items.DIAMOND, 7));

        // The part is broken without dropping itself; the whole engine must still go.
        level().destroyBlock(core.offset(1, 1, 1), false);
        assertTrue(level().getBlockState(core).isAir());
        for (BlockPos p : AngrbodaBlock.parts(core)) {
            assertTrue(level().getBlockState(p).isAir(), "cleared " + p);
        }
        // The core's box grown by 3 covers the whole footprint plus a margin for scattered drops.
        List<ItemEntity> drops = level().getEntitiesOfClass(ItemEntity.class, new AABB(core).inflate(3));
        // Counts are summed over all diamond entities, since the 7 may come out in more than one
        // stack.
        assertEquals(7, drops.stream().filter(e -> e.getItem().is(Items.DIAMOND)).mapToInt(e -> e.getItem().getCount()).sum());
        assertTrue(drops.stream().anyMatch(e -> e.getItem().is(Fate_tensura_addon.COOKING_MODULE.get())), "fitted modules come back");
        drops.forEach(ItemEntity::discard);
    }

    @Test
    void modulesAreRefusedPastTheirLimitAndGoldNeedsSilver() {
        ServerPlayer player = Started.player("angrboda_modules", X, Y, 110);
        AngrbodaBlockEntity hub = engine(player, 110);
        BlockPos core = hub.getBlockPos();
        ItemStack gold = new ItemStack(Fate_tensura_addon.GOLD_ASSEMBLY_MODULE.get());
        useItem(player, core, gold);
        // Gold before silver is refused: the stack keeps its 1 item, no module is fitted, and the
        // needs_silver message is sent.
        assertEquals(1, gold.getCount());
        assertEquals(0, hub.modules(AngrbodaBlockEntity.Module.GOLD_ASSEMBLY));
        assertTrue(saw(player, "fate_tensura_addon.angrboda.needs_silver"));

        useItem(player, core, new ItemStack(Fate_tensura_addon.SILVER_ASSEMBLY_MODULE.get()));
        ItemStack secondSilver = new ItemStack(Fate_tensura_addon.SILVER_ASSEMBLY_MODULE.get());
        useItem(player, core, secondSilver);
        assertEquals(1, secondSilver.getCount(), "one silver line at most");
        assertTrue(saw(player, "fate_tensura_addon.angrboda.module_full"));
        // The same gold stack, still holding 1, is tried again now that a silver module is fitted.
        useItem(player, core, gold);
        assertTrue(gold.isEmpty());
        assertEquals(1, hub.modules(AngrbodaBlockEntity.Module.GOLD_ASSEMBLY));
    }

    @Test
    void anotherPlayerCannotOpenTheEngine() {
        ServerPlayer owner = Started.player("angrboda_owner", X, Y, 120);
        // The stranger stands at the owner's spot, within reach of the core.
        ServerPlayer stranger = Started.player("angrboda_stranger", X, Y, 120);
        AngrbodaBlockEntity hub = engine(owner, 120);
        useItem(stranger, hub.getBlockPos(), ItemStack.EMPTY);
        // The stranger's container menu is still his own inventory menu, so no vault menu was
        // opened.
        assertSame(stranger.inventoryMenu, stranger.containerMenu);
        assertTrue(saw(stranger, "fate_tensura_addon.angrboda.not_yours"));
    }

    @Test
    void trashModuleDestroysFilteredItemsOnArrivalAndPurgesThemFromTheVault() {
        ServerPlayer player = Started.player("angrboda_trash", X, Y, 130);
        AngrbodaBlockEntity hub = engine(player, 130);
        // Dirt goes straight into filter slot 0.
        hub.trashFilter().setItem(0, new ItemStack(Items.DIRT));
        // Without the module the filter does nothing.
        hub.insert(new ItemStack(Items.DIRT, 4));
        assertEquals(4, stored(hub, Items.DIRT));

        useItem(player, hub.getBlockPos(), new ItemStack(Fate_tensura_addon.TRASH_MODULE.get()));
        // insert returns what it could not take; with the trash module, an empty remainder comes
        // back even though the dirt is destroyed.
        assertTrue(hub.insert(new ItemStack(Items.DIRT, 9)).isEmpty(), "filtered items count as taken");
        assertEquals(4, stored(hub, Items.DIRT), "and never reach the vault");
        // Twenty ticks give the ticker its chance to purge the 4 dirt stored before the module was
        // fitted.
        tick(20);
        assertEquals(0, stored(hub, Items.DIRT), "the purge clears what was already stored");
    }
}
