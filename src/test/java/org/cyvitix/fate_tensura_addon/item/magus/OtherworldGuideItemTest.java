/*
 * First checks that the Otherworld guide is among the display items of the creative tab registered
 * as fate_tab under the add-on's mod id. Then a real right-button press and release by the
 * client's player holding the guide must leave a GuideScreen open after one server tick.
 */
package org.cyvitix.fate_tensura_addon.item.magus;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.client.magus.GuideScreen;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The Otherworld guide is an item of the add-on's items tab, and using it opens its screen on the client. */
class OtherworldGuideItemTest {

    @Test
    void theOtherworldGuideIsInTheItemsTabAndTheUseKeyOpensItsScreen() {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer player = Started.client(10500.5, 64, 0.5);
        Item guide = MagusBlocks.OTHERWORLD_GUIDE.get();
        assertTrue(BuiltInRegistries.registry(Registries.CREATIVE_MODE_TAB)
                .get(ResourceLocation.fromNamespaceAndPath(Fate_tensura_addon.MODID, "fate_tab"))
                .getDisplayItems().stream().anyMatch(stack -> stack.is(guide)));

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(guide));
        // One tick between putting the guide in the hand and clicking lets the hand change reach
        // the client before the press.
        Started.server().tickServer(() -> true);
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS, 0);
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE, 0);
        try {
            // The screen is read after one more tick, once the click has been handled.
            Started.server().tickServer(() -> true);
            assertInstanceOf(GuideScreen.class, mc.screen);
        } finally {
            // The finally block clears the screen even when the assertion fails, so an open
            // GuideScreen cannot carry into later client tests.
            mc.setScreen(null);
        }
    }
}
