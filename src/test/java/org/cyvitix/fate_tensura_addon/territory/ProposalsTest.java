/*
 * Sets up a player for the running client who knows Eight Proposals, with haunted lands raised by
 * two other players 30 blocks to his west and east. Only b's land is marked as analysed in the
 * skill's tag. After a few server ticks with left shift held, the test reads the overlay grid that
 * the client renderer stored. The cell over a's side and the cell over b's side must both be
 * non-zero and must differ. The finally block releases the key and removes the skill, both lands
 * and both extra players.
 */
package org.cyvitix.fate_tensura_addon.territory;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import java.lang.reflect.Field;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import org.cyvitix.fate_tensura_addon.client.ryouma.ProposalOverlayRenderer;
import org.cyvitix.fate_tensura_addon.network.RyoumaPayloads;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The Eight Proposals overlay a crouching Ryouma's client receives. */
class ProposalsTest {

    @Test
    void aHauntedLandIsNotCodedAsAnAnalysedOne() throws Exception {
        Minecraft mc = Minecraft.getInstance();
        // Ryouma is the client's own player, so the shift key pressed through the client's
        // keyboard handler below is what makes him crouch.
        ServerPlayer ryouma = Started.client(-310000.5, 64, 310000.5);
        ServerPlayer a = Started.player("pr_haunter_a", 0.5, 64, 0.5);
        ServerPlayer b = Started.player("pr_haunter_b", 0.5, 64, 0.5);
        BlockPos at = ryouma.blockPosition();
        // Both lands lie along the X axis, at 30 blocks west and 30 blocks east of Ryouma, while
        // their owners stand at the origin.
        HauntedLand.raise(Started.level(), a, at.offset(-30, 0, 0), Direction.Axis.X);
        HauntedLand.raise(Started.level(), b, at.offset(30, 0, 0), Direction.Axis.X);
        assertTrue(SkillAPI.getSkillsFrom(ryouma).learnSkill(PersonalFateSkill.EIGHT_PROPOSALS.get()));
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(ryouma).getSkill(PersonalFateSkill.EIGHT_PROPOSALS.get()).orElseThrow();
        CompoundTag analysed = new CompoundTag();
        // The Analysed tag is keyed by haunted: plus the land owner's UUID; only b's key is
        // written, so a's land stays unanalysed.
        analysed.putInt("haunted:" + b.getUUID(), 100);
        instance.getOrCreateTag().put("Analysed", analysed);
        try {
            // Crouching keeps the overlay sent every fifth tick.
            mc.keyboardHandler.keyPress(GLFW.GLFW_KEY_LEFT_SHIFT, 0, GLFW.GLFW_PRESS, 0);
            // Six ticks span at least one fifth-tick send; the supplier returns true so each tick
            // runs in full.
            for (int i = 0; i < 6; i++) Started.server().tickServer(() -> true);

            // The renderer keeps the last overlay it received in a private static grid field,
            // which is read here by reflection.
            Field field = ProposalOverlayRenderer.class.getDeclaredField("grid");
            field.setAccessible(true);
            RyoumaPayloads.Overlay grid = (RyoumaPayloads.Overlay) field.get(null);
            // codes is read as a square of side grid.size() stored row by row; OVERLAY_RADIUS
            // times size is the start of the centre row, and adding OVERLAY_RADIUS reaches the
            // centre cell.
            int row = Proposals.OVERLAY_RADIUS * grid.size();
            // Offsets of -10 and +10 from the centre column pick, on the centre row, the cells to
            // the west (a's side) and to the east (b's side).
            byte onlyA = grid.codes()[row + Proposals.OVERLAY_RADIUS - 10];
            byte onlyB = grid.codes()[row + Proposals.OVERLAY_RADIUS + 10];
            // Both cells must first be coded as land (positive) before their codes are compared;
            // the message prints both values.
            assertTrue(onlyA > 0 && onlyB > 0, onlyA + " " + onlyB);
            assertNotEquals(onlyB, onlyA, "the unanalysed land is drawn as the analysed one");
        } finally {
            mc.keyboardHandler.keyPress(GLFW.GLFW_KEY_LEFT_SHIFT, 0, GLFW.GLFW_RELEASE, 0);
            SkillAPI.getSkillsFrom(ryouma).forgetSkill(PersonalFateSkill.EIGHT_PROPOSALS.get());
            HauntedLand.fade(Started.server(), a.getUUID());
            HauntedLand.fade(Started.server(), b.getUUID());
            Started.server().getPlayerList().remove(a);
            Started.server().getPlayerList().remove(b);
        }
    }
}
