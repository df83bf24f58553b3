package org.cyvitix.fate_tensura_addon.client.magus;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.cyvitix.fate_tensura_addon.client.aozaki.PuppetStandScreen;
import org.cyvitix.fate_tensura_addon.client.aozaki.PuppetWorkbenchScreen;
import org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The client setup pairs the puppet menus with their screens, so using the blocks opens them on the client. */
class MagusClientSetupTest {

    /** The client's player stands a block and a half north of the block, looks down at it and right-clicks. */
    private static Screen use(Block block, int x) {
        Minecraft mc = Minecraft.getInstance();
        Started.level().setBlock(new BlockPos(x, 63, 2), Blocks.STONE.defaultBlockState(), 3);
        Started.level().setBlock(new BlockPos(x, 64, 4), block.defaultBlockState(), 3);
        ServerPlayer player = Started.client(x + 0.5, 64, 2.5);
        player.setXRot(30);
        Started.server().tickServer(() -> true);
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS, 0);
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE, 0);
        Started.server().tickServer(() -> true);
        Screen screen = mc.screen;
        mc.setScreen(null);
        return screen;
    }

    @Test
    void thePuppetWorkbenchAndStandOpenTheirScreens() {
        Started.get();
        assertInstanceOf(PuppetWorkbenchScreen.class, use(AozakiItems.PUPPET_WORKBENCH.get(), 10700));
        assertInstanceOf(PuppetStandScreen.class, use(AozakiItems.PUPPET_STAND.get(), 10720));
    }
}
