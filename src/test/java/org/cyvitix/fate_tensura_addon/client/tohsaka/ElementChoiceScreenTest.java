package org.cyvitix.fate_tensura_addon.client.tohsaka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import io.github.manasmods.manascore.race.api.RaceAPI;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.TohsakaElements;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Tohsaka's element prompt on the started client. */
class ElementChoiceScreenTest {

    @Test
    void clickingAnElementInThePromptGivesItToThePlayerOnTheServer() {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer player = Started.clientPlayer();
        RaceAPI.getRaceFrom(player).setRace(RaceAPI.getRaceRegistry().get(AllRaces.tohsaka(1)), false);
        try {
            for (int i = 0; i < 20; i++) Started.server().tickServer(() -> true);
            assertInstanceOf(ElementChoiceScreen.class, mc.screen);

            // The first of the five buttons (fire), in window pixels: the row of 474 GUI units is
            // centred on the 427-unit wide screen, half the screen height down.
            mc.mouseHandler.onMove(2 * 20, 2 * (240 / 2 + 14));
            mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
            mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);

            assertEquals(TohsakaElements.SPECIALTY, TohsakaElements.level(player, MagecraftField.FIRE));
            assertNull(mc.screen);
        } finally {
            RaceAPI.getRaceFrom(player).resetRace();
        }
    }
}
