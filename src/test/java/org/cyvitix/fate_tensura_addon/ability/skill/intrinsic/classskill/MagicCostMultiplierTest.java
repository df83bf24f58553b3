/*
 * Checks that a class skill changes the magicule that Monstrous Strength charges. strengthCostWith
 * gives a floating player 5,000 magicule, the class skill, and Monstrous Strength in slot 0, then
 * presses and releases the key once without ticking and returns the amount spent. Independent
 * Action at rank B is expected to charge 0.6 times COST, and Mad Enhancement at rank A 1.25 times
 * COST.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillKeys;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.server.level.ServerPlayer;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.medusa.MonstrousStrengthSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** The magic cost multiplier the class skills adjust is what a skill's magicule cost is charged at. */
class MagicCostMultiplierTest {

    /** Magicule spent by one press of Monstrous Strength (1000 at face value) by a holder of the class skill. */
    private static double strengthCostWith(String name, double z, ManasSkill classSkill) {
        // Each call passes its own z, so the players of the two calls stand apart.
        ServerPlayer player = Started.player(name, 43000.5, 100, z);
        player.setNoGravity(true);
        EnergyHelper.setMaxMagicule(player, 5_000);
        TensuraStorages.getExistenceFrom(player).setMagicule(5_000);
        assertTrue(SkillAPI.getSkillsFrom(player).learnSkill(classSkill));
        assertTrue(SkillAPI.getSkillsFrom(player).learnSkill(PersonalFateSkill.MONSTROUS_STRENGTH.get()));
        TensuraStorages.getAbilityFrom(player).setAbilityInActivePreset(PersonalFateSkill.MONSTROUS_STRENGTH.get(), 0);
        // Press and release happen with no tick in between, so the cost is charged on the press or
        // release itself.
        SkillKeys.press(player, 0);
        SkillKeys.release(player, 0);
        // The amount spent is 5,000 minus what remains; the larger expected charge, 1000 × 1.25 =
        // 1250, fits within 5,000.
        return 5_000 - TensuraStorages.getExistenceFrom(player).getMagicule();
    }

    @Test
    void independentActionDiscountsAndMadEnhancementSurchargesTheCost() {
        // The arguments below, including the registry lookups, are evaluated before
        // strengthCostWith runs, so Started.get() is called first, ahead of them.
        Started.get();
        // Rank B: 1 - 0.4.
        assertEquals(MonstrousStrengthSkill.COST * 0.6,
                strengthCostWith("hk_archer", 10.5, IntrinsicFateSkill.INDEPENDENT_ACTION.get(FateClassSkillRank.B).get()), 1e-6);
        // Rank A: 1 + 500 / 2 / 1000.
        assertEquals(MonstrousStrengthSkill.COST * 1.25,
                strengthCostWith("hk_berserker", 20.5, IntrinsicFateSkill.MAD_ENHANCEMENT.get(FateClassSkillRank.A).get()), 1e-6);
    }
}
