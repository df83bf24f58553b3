/*
 * Drives a full capture in five steps. A client player learns Chariot My Love, fires it through
 * skill key 0 and holds the forward key. The chariot then carries her into a Roland servant
 * standing ten blocks ahead. Ticking stops as soon as the servant's persistent data holds the
 * MedbNest key. The test then checks three results: the chariot moved, the servant now lives in
 * the reality marble dimension, and the nest record names the player's UUID.
 */
package org.cyvitix.fate_tensura_addon.entity.medb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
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
import org.cyvitix.fate_tensura_addon.ability.skill.unique.medb.MedbNest;
import org.cyvitix.fate_tensura_addon.entity.servant.RolandServantEntity;
import org.cyvitix.fate_tensura_addon.realitymarble.RealityMarble;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Medb drives her chariot with her movement keys; the man it runs into is taken to her nest. */
class MedbChariotEntityTest {
    /**
     * These are integer block coordinates; entities are placed at X + 0.5 so they stand at block
     * centres.
     */
    private static final int X = 50200;
    private static final int Y = 100;

    @Test
    void theChariotSteeredIntoAManCapturesHim() {
        ServerLevel level = Started.level();
        // A 7 by 24 stone strip, x X-3 to X+3 and z -3 to 20, covers the path from the start at z
        // 0.5 past the servant at z 10.5.
        for (int x = X - 3; x <= X + 3; x++)
            for (int z = -3; z <= 20; z++) level.setBlock(new BlockPos(x, Y - 1, z), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer medb = Started.client(X + 0.5, Y, 0.5);
        // The player gets a large magicule pool, both maximum and current, before the skill is
        // used.
        EnergyHelper.setMaxMagicule(medb, 10_000_000);
        TensuraStorages.getExistenceFrom(medb).setMagicule(10_000_000);
        // Asserting the learn result stops the test here if the skill could not be learned.
        assertTrue(SkillAPI.getSkillsFrom(medb).learnSkill(NoblePhantasmFateSkill.CHARIOT_MY_LOVE.get()));
        // Slot 0 of the active preset is the slot that skill key 0 presses below.
        TensuraStorages.getAbilityFrom(medb).setAbilityInActivePreset(NoblePhantasmFateSkill.CHARIOT_MY_LOVE.get(), 0);
        RolandServantEntity man = AllEntities.ROLAND_SERVANT.get().create(level);
        // Yaw 180 turns the servant to face -z, toward the oncoming chariot.
        man.moveTo(X + 0.5, Y, 10.5, 180, 0);
        level.addFreshEntity(man);

        // A press followed by a release activates the skill, after which the player must be riding
        // a MedbChariotEntity.
        SkillKeys.press(medb, 0);
        SkillKeys.release(medb, 0);
        MedbChariotEntity chariot = assertInstanceOf(MedbChariotEntity.class, medb.getVehicle());
        // Facing along +z, she holds the forward key.
        Minecraft.getInstance().keyboardHandler.keyPress(GLFW.GLFW_KEY_W, 0, GLFW.GLFW_PRESS, 0);
        // The loop runs up to 40 ticks and stops the moment the capture record appears, so the
        // chariot does not keep running after the catch.
        for (int i = 0; i < 40 && !man.getPersistentData().contains(MedbNest.KEY); i++) Started.server().tickServer(() -> true);
        // Releasing W clears the held key before anything that runs after this test.
        Minecraft.getInstance().keyboardHandler.keyPress(GLFW.GLFW_KEY_W, 0, GLFW.GLFW_RELEASE, 0);

        // Moving past z 2 from a start of 0.5 shows the forward key drove the chariot along +z.
        assertTrue(chariot.getZ() > 2.0, "the chariot moved forward: " + chariot.position());
        assertSame(Started.server().getLevel(RealityMarble.DIMENSION), man.level());
        assertEquals(medb.getUUID(), man.getPersistentData().getCompound(MedbNest.KEY).getUUID("Medb"));
        // The chariot is ended and the servant removed so neither lingers in the shared server.
        chariot.end();
        man.discard();
    }
}
