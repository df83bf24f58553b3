package org.cyvitix.fate_tensura_addon.magus.workshop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.cyvitix.fate_tensura_addon.client.magus.AlchemicFurnaceScreen;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The alchemic furnace melts and mixes by the game's kiln melting and kiln mixing recipes. */
class AlchemicFurnaceTest {

    private static final int X = 210000, Y = 64;

    /** Clicks the open screen's button with that label (in GUI units; the window has twice as many pixels). */
    private static void click(String label) {
        Minecraft mc = Minecraft.getInstance();
        for (GuiEventListener child : mc.screen.children()) {
            if (child instanceof AbstractWidget button && button.getMessage().getString().equals(label)) {
                mc.mouseHandler.onMove(2 * (button.getX() + 2), 2 * (button.getY() + 2));
                mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
                mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    @Test
    void aMagusMeltsFourRawGoldAndMakesAGoldIngotFromTheMoltenGold() {
        Minecraft mc = Minecraft.getInstance();
        ServerLevel level = Started.level();
        // The controller faces north; behind it the 3x3x3 body of casing with magma at its heart.
        BlockPos pos = new BlockPos(X, Y, 4);
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-1, -1, 0), pos.offset(1, 1, 2)))
            level.setBlock(p, Blocks.STONE_BRICKS.defaultBlockState(), 3);
        level.setBlock(pos.south(), Blocks.MAGMA_BLOCK.defaultBlockState(), 3);
        level.setBlock(pos, MagusBlocks.ALCHEMIC_FURNACE.get().defaultBlockState(), 3);
        AlchemicFurnaceBlockEntity furnace = assertInstanceOf(AlchemicFurnaceBlockEntity.class, level.getBlockEntity(pos));

        // A second-stage Einzbern, a block and a half north of it, looks down at it and right-clicks.
        level.setBlock(new BlockPos(X, Y - 1, 2), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer magus = Started.client(X + 0.5, Y, 2.5);
        RaceAPI.getRaceFrom(magus).setRace(RaceAPI.getRaceRegistry().get(AllRaces.einzbern(2)), false);
        EnergyHelper.setMaxMagicule(magus, 10_000);
        TensuraStorages.getExistenceFrom(magus).setMagicule(10_000);
        magus.getInventory().setItem(0, new ItemStack(Items.RAW_GOLD, 4));
        magus.setXRot(30);
        Started.server().tickServer(() -> true);
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS, 0);
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE, 0);
        Started.server().tickServer(() -> true);
        try {
            assertInstanceOf(AlchemicFurnaceScreen.class, mc.screen);
            // Shift-click the raw gold (hotbar slot 0 is menu slot 33) into the material slots, infuse twice, Make.
            mc.gameMode.handleInventoryMouseClick(mc.player.containerMenu.containerId, 33, 0, ClickType.QUICK_MOVE, mc.player);
            assertEquals(4, furnace.items().getItem(0).getCount());
            click("fate_tensura_addon.furnace.infuse[1000]");
            click("fate_tensura_addon.furnace.infuse[1000]");
            assertEquals(2000, furnace.mp());
            click("fate_tensura_addon.furnace.make");
            for (int t = 0; t < 200; t++) Started.server().tickServer(() -> true);

            // Each raw gold melts into 9 molten gold, kept at 150%; the mix cast 9 of it into a gold ingot.
            assertTrue(furnace.items().getItem(0).isEmpty());
            assertEquals(4 * 9 * 1.5 - 9, furnace.molten().get(ResourceLocation.fromNamespaceAndPath("tensura", "gold")), 1e-9);
            assertTrue(furnace.items().getItem(AlchemicFurnaceBlockEntity.SLOT_OUTPUT).is(Items.GOLD_INGOT));
            assertEquals(1, furnace.items().getItem(AlchemicFurnaceBlockEntity.SLOT_OUTPUT).getCount());
        } finally {
            mc.player.closeContainer();
            RaceAPI.getRaceFrom(magus).resetRace();
        }
    }
}
