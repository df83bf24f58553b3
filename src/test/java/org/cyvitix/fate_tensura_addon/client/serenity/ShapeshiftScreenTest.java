/*
 * Sets the client player up as a second-ascension Serenity with Shapeshift in preset slot 0 and
 * exactly its cost in magicule. It holds left shift, presses slot 0 and expects the shapeshift
 * screen. The screen is then paged with its '>' button until a button labelled with the other
 * player's name appears, and that button is clicked. The server player must then carry the other
 * player's UUID and the client's player their name. The finally block releases shift, clears the
 * shape, resets the race and removes the other player.
 */
package org.cyvitix.fate_tensura_addon.client.serenity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.impl.SkillKeys;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.server.level.ServerPlayer;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.serenity.Shapeshift;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.serenity.ShapeshiftSkill;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Serenity's disguise menu on the started client. */
class ShapeshiftScreenTest {

    /** Clicks the screen's button with that label (in GUI units; the window has twice as many pixels). */
    private static boolean click(String label) {
        Minecraft mc = Minecraft.getInstance();
        // Clicks only the first widget whose label matches exactly. It returns false when none
        // matches, which lets the caller turn the page and try again.
        for (GuiEventListener child : mc.screen.children()) {
            if (child instanceof AbstractWidget button && button.getMessage().getString().equals(label)) {
                // The cursor goes two GUI units inside the widget's top-left corner; the factor 2
                // turns GUI units into window pixels.
                mc.mouseHandler.onMove(2 * (button.getX() + 2), 2 * (button.getY() + 2));
                mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
                mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
                return true;
            }
        }
        return false;
    }

    @Test
    void serenityPicksAnotherOnlinePlayerInHerShapeshiftMenuAndTakesTheirShape() {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer serenity = Started.clientPlayer();
        ServerPlayer other = Started.player("cl_mimicked", 70200.5, 64, 70000.5);
        RaceAPI.getRaceFrom(serenity).setRace(RaceAPI.getRaceRegistry().get(AllRaces.SERENITY_SECOND_ASCENSION), false);
        // The maximum and the current magicule are both set to ShapeshiftSkill.COST, so the
        // activation has exactly that amount available.
        EnergyHelper.setMaxMagicule(serenity, ShapeshiftSkill.COST);
        TensuraStorages.getExistenceFrom(serenity).setMagicule(ShapeshiftSkill.COST);
        // Slot 0 of the active preset is the slot that SkillKeys.press and release use below.
        TensuraStorages.getAbilityFrom(serenity).setAbilityInActivePreset(PersonalFateSkill.SHAPESHIFT.get(), 0);
        try {
            // Sneaking on the client, she presses the skill.
            mc.keyboardHandler.keyPress(GLFW.GLFW_KEY_LEFT_SHIFT, 0, GLFW.GLFW_PRESS, 0);
            // The two ticks sit between the shift press and the skill press, so the server runs
            // before the skill is triggered.
            Started.server().tickServer(() -> true);
            Started.server().tickServer(() -> true);
            SkillKeys.press(serenity, 0);
            SkillKeys.release(serenity, 0);
            assertInstanceOf(ShapeshiftScreen.class, mc.screen);

            while (!click("cl_mimicked")) assertTrue(click(">"), "cl_mimicked is not listed");

            // Uuid and Name are keys of the shape data. The server player's data is checked by
            // UUID, and the client player's data by name.
            assertEquals(other.getUUID(), Shapeshift.of(serenity).getUUID("Uuid"));
            assertEquals("cl_mimicked", Shapeshift.of(mc.player).getString("Name"));
        } finally {
            // Releasing shift in finally keeps later tests from running with the client still
            // sneaking.
            mc.keyboardHandler.keyPress(GLFW.GLFW_KEY_LEFT_SHIFT, 0, GLFW.GLFW_RELEASE, 0);
            Shapeshift.clear(serenity);
            RaceAPI.getRaceFrom(serenity).resetRace();
            Started.server().getPlayerList().remove(other);
        }
    }
}
