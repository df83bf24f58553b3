/*
 * Drives the Magic Phone through real client input. The caller holds a phone in the main hand and
 * the friend only carries one in its inventory. A right click opens the phone screen, the typed
 * characters and Enter send the text, and the friend's last received chat line must equal the
 * translated line built from the caller's display name and the text. The friend is removed from
 * the player list in finally, so later tests do not see an extra player.
 */
package org.cyvitix.fate_tensura_addon.client.aozaki;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Two players carry a Magic Phone; the client's player rings the other by typing into its phone. */
class PhoneScreenTest {

    /**
     * Keeps this test's blocks at x 250000, apart from the coordinates used by other tests in the
     * same world; the three stone blocks give both players ground.
     */
    private static final int X = 250000, Y = 64;

    @Test
    void textTypedIntoThePhoneReachesTheOtherPhone() {
        Minecraft mc = Minecraft.getInstance();
        for (int dx = 0; dx < 3; dx++) Started.level().setBlock(new BlockPos(X + dx, Y - 1, 0), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer caller = Started.client(X + 0.5, Y, 0.5);
        ServerPlayer friend = Started.player("i32_phone_friend", X + 2.5, Y, 0.5);
        try {
            caller.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AozakiItems.MAGIC_PHONE.get()));
            friend.getInventory().add(new ItemStack(AozakiItems.MAGIC_PHONE.get()));
            // Pitch -90 looks straight up, so the right click hits no block or entity and counts
            // as using the held item in the air.
            caller.setXRot(-90);
            // One tick between setting the item and rotation and the click, so the server state is
            // advanced before the client acts.
            Started.server().tickServer(() -> true);

            // The use key with the phone in hand opens the phone, its message box focused.
            mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS, 0);
            mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE, 0);
            Started.server().tickServer(() -> true);
            assertInstanceOf(PhoneScreen.class, mc.screen);

            "hello".chars().forEach(c -> mc.keyboardHandler.charTyped(c, 0));
            // The press and release of Enter submit the typed text; the null screen checked below
            // shows the phone closed afterwards.
            mc.keyboardHandler.keyPress(GLFW.GLFW_KEY_ENTER, 0, GLFW.GLFW_PRESS, 0);
            mc.keyboardHandler.keyPress(GLFW.GLFW_KEY_ENTER, 0, GLFW.GLFW_RELEASE, 0);

            assertNull(mc.screen);
            // Builds the expected line from the same translation key with the caller's display
            // name and "hello", then compares the resolved strings.
            assertEquals(Component.translatable("fate_tensura_addon.magic_phone.line", caller.getDisplayName(), "hello").getString(),
                    friend.getReceivedMessages().getLast().getString());
        } finally {
            Started.server().getPlayerList().remove(friend);
            friend.discard();
        }
    }
}
