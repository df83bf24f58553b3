/*
 * Casts rune magecraft with the Isa freeze and Thurisaz thorns interps at a foe, then checks that
 * the foe is slowed and cannot rise by jumping. The caster gets the skill in preset slot 0 at full
 * mastery, the inscription in rune slot 0, and ample magicule. The foe is the client's own player,
 * so a real space-key press on the client keyboard drives the jump attempt.
 */
package org.cyvitix.fate_tensura_addon.magus.rune;

import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillKeys;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Ice Thorns (Isa, Thurisaz): the foes it catches are held where they stand. */
class RuneBurstsTest {
    /**
     * Coordinates used only by this test; the floor below Y spans x from X−3 to X+3 and z from Z−3
     * to Z+8.
     */
    private static final int X = 4700, Y = 100, Z = 4700;

    @Test
    void aFoeCaughtByIceThornsCannotJumpAway() {
        // Stone one block below Y under both caster and foe, reaching past the foe at Z+4, so both
        // stand on ground and any jump is measured from Y.
        for (int x = X - 3; x <= X + 3; x++)
            for (int z = Z - 3; z <= Z + 8; z++)
                Started.level().setBlock(new BlockPos(x, Y - 1, z), Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer caster = Started.player("thornCaster", X + 0.5, Y, Z + 0.5);
        // Yaw 0 with level pitch faces the caster toward +Z, where the foe stands four blocks
        // ahead.
        caster.setYRot(0);
        caster.setXRot(0);
        EnergyHelper.setMaxMagicule(caster, 100000);
        TensuraStorages.getExistenceFrom(caster).setMagicule(100000);
        RuneMagecraftSkill skill = MagecraftSkills.RUNE_MAGECRAFT.get();
        assertTrue(SkillAPI.getSkillsFrom(caster).learnSkill(skill));
        TensuraStorages.getAbilityFrom(caster).setAbilityInActivePreset(skill, 0);
        ManasSkillInstance rune = SkillAPI.getSkillsFrom(caster).getSkill(skill).orElseThrow();
        rune.setMastery(rune.getMaxMastery());
        RuneMagecraftSkill.setSlot(rune, 0, new Inscription(Inscription.Medium.AIR,
                List.of(Interp.ISA_FREEZE, Interp.THURISAZ_THORNS)));
        // The client's player stands four blocks ahead, tough enough to live through the thorns.
        ServerPlayer foe = Started.client(X + 0.5, Y, Z + 4.5);
        foe.getAttribute(Attributes.MAX_HEALTH).setBaseValue(10000);
        foe.setHealth(10000);

        // The skill key is held for castTime server ticks before release, so the cast runs to its
        // end.
        SkillKeys.press(caster, 0);
        for (int i = 0; i < skill.castTime(rune, caster, 0); i++) Started.server().tickServer(() -> true);
        SkillKeys.release(caster, 0);
        assertTrue(foe.hasEffect(MobEffects.MOVEMENT_SLOWDOWN), "caught by the thorns");

        // Space is held on the client for ten ticks while the highest Y is tracked; a foe that
        // stays held never gets half a block above the floor.
        Minecraft.getInstance().keyboardHandler.keyPress(GLFW.GLFW_KEY_SPACE, 0, GLFW.GLFW_PRESS, 0);
        double top = foe.getY();
        for (int i = 0; i < 10; i++) {
            Started.server().tickServer(() -> true);
            top = Math.max(top, foe.getY());
        }
        Minecraft.getInstance().keyboardHandler.keyPress(GLFW.GLFW_KEY_SPACE, 0, GLFW.GLFW_RELEASE, 0);
        assertTrue(top < Y + 0.5, "held in place, rose to " + top);
        caster.discard();
    }
}
