/*
 * Gives the client player 10 000 magicule and Tamamo's territory skill, learned and placed in
 * preset slot 0, then presses that slot. A talisman table is placed one block ahead, the view is
 * tilted down onto it, and a right click through the client must open the talisman table screen.
 * The screen is closed at the end, so later tests start with none.
 */
package org.cyvitix.fate_tensura_addon.client.tamamo;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillKeys;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Tamamo raises her territory, sets her talisman table in it and opens it with the use key. */
class TalismanTableScreenTest {
    /**
     * The player stands at y 100, on stone placed just below it.
     */
    private static final int X = 241000, Y = 100;

    /**
     * Advances the server by one tick; the test calls it after changing the player and after the
     * click.
     */
    private static void tick() {
        Started.server().tickServer(() -> true);
    }

    @Test
    void theUseKeyOnTheOwnTableOpensItsScreen() {
        Minecraft mc = Minecraft.getInstance();
        ServerLevel level = Started.level();
        // Stone at z 0, 1 and 2 under y 100; the table placed later at z 1 stands on the middle
        // block.
        for (int z = 0; z <= 2; z++) level.setBlock(new BlockPos(X, Y - 1, z), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer tamamo = Started.client(X + 0.5, Y, 0.5);
        EnergyHelper.setMaxMagicule(tamamo, 10_000);
        TensuraStorages.getExistenceFrom(tamamo).setMagicule(10_000);
        // The assertion stops the test here if learnSkill reports false, before the slot is filled
        // with an unlearned skill.
        assertTrue(SkillAPI.getSkillsFrom(tamamo).learnSkill(PersonalFateSkill.TAMAMO_TERRITORY_CREATION.get()));
        TensuraStorages.getAbilityFrom(tamamo).setAbilityInActivePreset(PersonalFateSkill.TAMAMO_TERRITORY_CREATION.get(), 0);
        // Facing along +z, she raises the territory on the block ahead and sets the table there.
        SkillKeys.press(tamamo, 0);
        SkillKeys.release(tamamo, 0);
        BlockPos table = new BlockPos(X, Y, 1);
        level.setBlock(table, MagusBlocks.TALISMAN_TABLE.get().defaultBlockState(), 3);
        // From eye height about 101.6 at z 0.5, a 45-degree ray reaches the table's top at y 101
        // after about 0.62 along z. That is near z 1.12, inside the table's cell.
        tamamo.setXRot(45);
        tick();

        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS, 0);
        mc.mouseHandler.onPress(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE, 0);
        tick();

        assertInstanceOf(TalismanTableScreen.class, mc.screen);
        mc.setScreen(null);
    }
}
