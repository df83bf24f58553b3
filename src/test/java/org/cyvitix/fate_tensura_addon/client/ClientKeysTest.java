/*
 * Presses keys on the started client's keyboard handler as GLFW press and release events and
 * checks both sides' menus. Pressing K and ticking the server once opens the body menu on the
 * server and a body screen on the client whose menu type is the registered body menu. Escape is
 * then expected to close both with no further tick.
 */
package org.cyvitix.fate_tensura_addon.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import org.cyvitix.fate_tensura_addon.body.BodyMenu;
import org.cyvitix.fate_tensura_addon.client.body.BodyScreen;
import org.cyvitix.fate_tensura_addon.registry.menu.AllMenus;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The started client's keys, as a player presses them. */
class ClientKeysTest {

    private static void press(int key) {
        // Each key is pressed and then released, as in a single tap.
        Minecraft.getInstance().keyboardHandler.keyPress(key, 0, GLFW.GLFW_PRESS, 0);
        Minecraft.getInstance().keyboardHandler.keyPress(key, 0, GLFW.GLFW_RELEASE, 0);
    }

    @Test
    void theBodyKeyOpensTheBodyMenuOnBothSidesAndEscapeClosesBoth() {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer player = Started.clientPlayer();

        press(GLFW.GLFW_KEY_K);
        // One server tick between the key press and the checks.
        Started.server().tickServer(() -> true);

        assertInstanceOf(BodyMenu.class, player.containerMenu);
        assertInstanceOf(BodyScreen.class, mc.screen);
        assertSame(AllMenus.BODY.get(), mc.player.containerMenu.getType());

        // No tick follows, so the asserts expect both the screen and the server menu closed as
        // soon as the key is handled.
        press(GLFW.GLFW_KEY_ESCAPE);

        assertNull(mc.screen);
        assertSame(player.inventoryMenu, player.containerMenu);
    }
}
