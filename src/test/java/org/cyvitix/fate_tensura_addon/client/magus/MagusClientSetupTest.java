/*
 * Opens the add-on's puppet workbench and puppet stand with a real right click on the started
 * client and checks which screen class each brings up. open places stone and the block, moves the
 * client player so it looks at the block, clicks, and returns the current screen. use does the
 * same, then closes the screen so the next call starts with none. The second test clicks two
 * points on the workbench screen, then reads the selected part back from the server's block
 * entity.
 */
package org.cyvitix.fate_tensura_addon.client.magus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.cyvitix.fate_tensura_addon.client.aozaki.PuppetStandScreen;
import org.cyvitix.fate_tensura_addon.client.aozaki.PuppetWorkbenchScreen;
import org.cyvitix.fate_tensura_addon.magus.aozaki.PuppetPart;
import org.cyvitix.fate_tensura_addon.magus.aozaki.PuppetWorkbenchBlockEntity;
import org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The client setup pairs the puppet menus with their screens, so using the blocks opens them on the client. */
class MagusClientSetupTest {

    /** The client's player stands a block and a half north of the block, looks down at it and right-clicks. */
    private static Screen open(Block block, int x) {
        Minecraft mc = Minecraft.getInstance();
        // The stone at z 2 lies under the player's feet at z 2.5; the block itself goes at z 4.
        Started.level().setBlock(new BlockPos(x, 63, 2), Blocks.STONE.defaultBlockState(), 3);
        Started.level().setBlock(new BlockPos(x, 64, 4), block.defaultBlockState(), 3);
        ServerPlayer player = Started.client(x + 0.5, 64, 2.5);
        // Pitch 30 tilts the view down. From about 1.6 above y 64, the ray drops about 0.87 over
        // the 1.5 blocks to the block's face at z 4, meeting it near y 64.75 rather than passing
        // over it.
        player.setXRot(30);
        Started.server().tickServer(() -> true);
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS, 0);
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE, 0);
        Started.server().tickServer(() -> true);
        return mc.screen;
    }

    private static Screen use(Block block, int x) {
        Screen screen = open(block, x);
        // Closing the screen after reading it means the next open call starts with no screen in
        // the way of the click.
        Minecraft.getInstance().setScreen(null);
        return screen;
    }

    /** The client's left click at a point of the GUI, through the window's cursor. */
    private static void click(double guiX, double guiY) {
        Minecraft mc = Minecraft.getInstance();
        // This is window pixels per GUI unit. For example, a window 854 pixels wide with a GUI 427
        // units wide gives 2, so GUI point (15, 24) becomes cursor (30, 48).
        double scale = mc.getWindow().getScreenWidth() / (double) mc.getWindow().getGuiScaledWidth();
        mc.mouseHandler.onMove(guiX * scale, guiY * scale);
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
        // The tick lets the server handle the menu action the click sends.
        Started.server().tickServer(() -> true);
    }

    @Test
    void thePuppetWorkbenchAndStandOpenTheirScreens() {
        Started.get();
        assertInstanceOf(PuppetWorkbenchScreen.class, use(AozakiItems.PUPPET_WORKBENCH.get(), 10700));
        assertInstanceOf(PuppetStandScreen.class, use(AozakiItems.PUPPET_STAND.get(), 10720));
    }

    @Test
    void theNearHumanFrameCellOnTheTierThreeTabSelectsTheNearHumanFrame() {
        Started.get();
        PuppetWorkbenchScreen screen = assertInstanceOf(PuppetWorkbenchScreen.class,
                open(AozakiItems.PUPPET_WORKBENCH.get(), 200100));
        // The Tier-III tab sits at (160 + 2 * 14, 3) in the image, the page's first cell at (7, 16).
        click(screen.getGuiLeft() + 194, screen.getGuiTop() + 8);
        click(screen.getGuiLeft() + 15, screen.getGuiTop() + 24);
        Minecraft.getInstance().setScreen(null);
        // Reads the selection from the server level's block entity, so it checks what the clicks
        // changed there and not only on the screen.
        PuppetWorkbenchBlockEntity bench = (PuppetWorkbenchBlockEntity) Started.level().getBlockEntity(new BlockPos(200100, 64, 4));
        assertEquals(PuppetPart.NEAR_HUMAN_FRAME, bench.selected());
    }
}
