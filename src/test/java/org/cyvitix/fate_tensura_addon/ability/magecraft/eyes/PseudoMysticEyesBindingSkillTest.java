/*
 * Sets up a caster with the Pseudo Mystic Eyes binding skill and a target three blocks away on a
 * stone floor, then ticks the server until the target has spells still being learned. The caster
 * presses and holds key 0, the target is checked as unbound, then a command grants the target
 * every magecraft. After a few more ticks with the key still held, the target is checked as bound.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.eyes;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillKeys;
import io.github.manasmods.tensura.storage.TensuraStorages;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** The eyes bind only someone with magic circuits: a player with no race has none until a spell is learned. */
class PseudoMysticEyesBindingSkillTest {

    /**
     * Advances the shared server one full tick per loop turn; the supplier always answers true.
     */
    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) Started.server().tickServer(() -> true);
    }

    @Test
    void aPlayerWithNoRaceIsBoundOnlyOnceTheyHaveLearnedASpell() {
        // The two stand on a floor, face to face.
        for (int x = 10199; x <= 10200; x++)
            for (int z = 9999; z <= 10003; z++) Started.level().setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        // Caster and target share x and y, with z differing by 3, so both stand on the stone laid
        // at y 63.
        ServerPlayer caster = Started.player("sl_binder", 10200, 64, 10000);
        ServerPlayer target = Started.player("sl_bound", 10200, 64, 10003);
        SkillAPI.getSkillsFrom(caster).learnSkill(MagecraftSkills.PSEUDO_MYSTIC_EYES_BINDING.get());
        // Slot 0 of the active preset is the slot that SkillKeys.press(caster, 0) below acts on.
        TensuraStorages.getAbilityFrom(caster).setAbilityInActivePreset(MagecraftSkills.PSEUDO_MYSTIC_EYES_BINDING.get(), 0);
        // Once a second every player is handed the spells they may start learning.
        tick(21);
        // A learned Magecraft whose mastery is below zero counts as a spell still being learned.
        assertTrue(SkillAPI.getSkillsFrom(target).getLearnedSkills().stream()
                .anyMatch(i -> i.getSkill() instanceof Magecraft && i.getMastery() < 0), "spells being learned");

        // The key stays held through both checks and is released only after the last assertion.
        SkillKeys.press(caster, 0);
        tick(10);
        assertFalse(target.hasEffect(AllEffects.BOUND), "still learning is no circuit");

        // The command names the target by the name given at its creation, sl_bound.
        Started.server().getCommands().performPrefixedCommand(Started.server().createCommandSourceStack(),
                "tensura edit ability grant sl_bound all magecraft");
        tick(6);
        assertTrue(target.hasEffect(AllEffects.BOUND));
        SkillKeys.release(caster, 0);
    }
}
