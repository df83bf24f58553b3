/*
 * Opens Tensura's reincarnation screen by right-clicking a race reset scroll in the air, then
 * clicks two buttons found by their labels. The female gender button must record FEMALE for the
 * player. The Servant race button must give the player a ServantRace, close the screen and leave
 * the inventory menu as the open container. The finally block resets both race and gender, so the
 * shared client player starts clean for other tests.
 */
package org.cyvitix.fate_tensura_addon.client.gender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.client.screen.ReincarnationScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.fate_tensura_addon.trait.Gender;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** A race reset scroll opens Tensura's reincarnation screen, with the add-on's gender buttons beside it. */
class GenderChoiceButtonsTest {

    /**
     * The player stands at x 250100, on a single stone block placed just below it.
     */
    private static final int X = 250100, Y = 64;

    /** A left click, through the window, on the open screen's button with that label. */
    private static void click(String label) {
        Minecraft mc = Minecraft.getInstance();
        // Matches the label exactly; when no button matches, orElseThrow fails the test here.
        Button button = mc.screen.children().stream().filter(c -> c instanceof Button b && b.getMessage().getString().equals(label))
                .map(Button.class::cast).findFirst().orElseThrow();
        // The cursor goes two GUI units inside the button's top-left corner. The factor 2 turns
        // GUI units into window pixels, which matches only while the GUI scale is 2; for example,
        // a button at (100, 50) is clicked at window pixel (204, 104).
        mc.mouseHandler.onMove(2 * (button.getX() + 2), 2 * (button.getY() + 2));
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
    }

    @Test
    void theReincarnatingPlayerPicksTheFemaleGenderThenARace() {
        Minecraft mc = Minecraft.getInstance();
        Started.level().setBlock(new BlockPos(X, Y - 1, 0), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer player = Started.client(X + 0.5, Y, 0.5);
        try {
            player.setItemInHand(InteractionHand.MAIN_HAND,
                    new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("tensura", "race_reset_scroll"))));
            // Pitch -90 looks straight up, so the right click uses the scroll in the air instead
            // of on a block.
            player.setXRot(-90);
            Started.server().tickServer(() -> true);
            mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS, 0);
            mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE, 0);
            Started.server().tickServer(() -> true);
            assertInstanceOf(ReincarnationScreen.class, mc.screen);

            // The test expects this button's text to be the translation key itself.
            click("fate_tensura_addon.gender.female");
            assertEquals(Gender.FEMALE, Gender.chosen(player));

            // The race button is found by the display name of the registered Servant race, so the
            // label follows whatever name that race reports.
            click(RaceAPI.getRaceRegistry().get(AllRaces.SERVANT).getName().getString());
            assertInstanceOf(ServantRace.class, RaceAPI.getRaceFrom(player).getRace().orElseThrow().getRace());
            assertNull(mc.screen);
            // The same instance shows that no other container menu is left open once a race is
            // picked.
            assertSame(player.inventoryMenu, player.containerMenu);
        } finally {
            // Resets race and gender even after a failed assertion, so later tests do not inherit
            // the FEMALE gender or the Servant race.
            RaceAPI.getRaceFrom(player).resetRace();
            Gender.choose(player, Gender.UNDEFINED);
        }
    }
}
