/*
 * Tests drive Monstrous Strength only through its key in slot 0, so each check covers the whole
 * path from key press to magicule spend, cooldown, effect and mastery. The helpers spawn a player
 * at x 2000 with a full magicule pool, learn the skill and slot it, then read magicule back from
 * the same existence storage the skill charges. Each test uses its own player name and z position.
 * The assertions fix the unmastered cost at 1000, the form's length in ticks, one mastery point
 * per successful press, and the mastered cost and cooldown from the skill's constants.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.medusa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillKeys;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.launcher.Started;
import org.junit.jupiter.api.Test;

/** Monstrous Strength: a timed form bought with magicule, on a cooldown, earning mastery. */
class MonstrousStrengthSkillTest {

    private static ServerPlayer player(String name, double z, double magicule) {
        ServerPlayer player = Started.player(name, 2000, 100, z);
        // The max is set before the current amount, so the player starts with a full pool of
        // exactly `magicule`.
        EnergyHelper.setMaxMagicule(player, magicule);
        TensuraStorages.getExistenceFrom(player).setMagicule(magicule);
        return player;
    }

    /** Learned and placed in slot 0 of the active preset. */
    private static ManasSkillInstance learn(ServerPlayer player, ManasSkill skill) {
        assertTrue(SkillAPI.getSkillsFrom(player).learnSkill(skill));
        TensuraStorages.getAbilityFrom(player).setAbilityInActivePreset(skill, 0);
        // `orElseThrow` cannot fail after the asserted `learnSkill`; the returned instance is
        // live, so later reads of cooldown and mastery see what the press changed.
        return SkillAPI.getSkillsFrom(player).getSkill(skill).orElseThrow();
    }

    /** The skill's key (slot 0) pressed and let go. */
    private static void press(ServerPlayer player) {
        SkillKeys.press(player, 0);
        SkillKeys.release(player, 0);
    }

    private static double magicule(ServerPlayer player) {
        return TensuraStorages.getExistenceFrom(player).getMagicule();
    }

    @Test
    void pressSpendsMagiculeStartsTheCooldownAndGivesTheForm() {
        ServerPlayer player = player("strength_press", 10, 1500);
        ManasSkillInstance instance = learn(player, PersonalFateSkill.MONSTROUS_STRENGTH.get());

        press(player);

        // 1500 before and 500 after shows an unmastered press costs 1000; the effect lasts
        // STRENGTH_SECONDS times 20 ticks per second.
        assertEquals(500, magicule(player), 1e-9);
        assertEquals(MonstrousStrengthSkill.STRENGTH_COOLDOWN, instance.getCoolDown(0));
        MobEffectInstance form = player.getEffect(AllEffects.MONSTROUS_STRENGTH);
        assertNotNull(form);
        assertEquals(MonstrousStrengthSkill.STRENGTH_SECONDS * 20, form.getDuration());
        assertEquals(1, instance.getMastery(), 1e-9);

        // While it cools down a press does nothing.
        press(player);
        // The cooldown set by the first press blocks the second, so neither magicule nor mastery
        // moves.
        assertEquals(500, magicule(player), 1e-9);
        assertEquals(1, instance.getMastery(), 1e-9);
    }

    @Test
    void pressWithoutEnoughMagiculeSpendsNothingAndDoesNothing() {
        // 999 is one below the 1000 cost, the boundary where the press must refuse.
        ServerPlayer player = player("strength_empty", 20, 999);
        ManasSkillInstance instance = learn(player, PersonalFateSkill.MONSTROUS_STRENGTH.get());

        press(player);

        assertEquals(999, magicule(player), 1e-9);
        assertFalse(player.hasEffect(AllEffects.MONSTROUS_STRENGTH));
        assertEquals(0, instance.getCoolDown(0));
        // A refused press also leaves the cooldown at 0 and earns no mastery.
        assertEquals(0, instance.getMastery(), 1e-9);
    }

    @Test
    void pressesMasterTheSkillWhichThenCostsHalfAndCoolsFaster() {
        ServerPlayer player = player("strength_master", 30, 2000);
        ManasSkillInstance instance = learn(player, PersonalFateSkill.MONSTROUS_STRENGTH.get());
        // One point below max, so a single press reaches full mastery.
        instance.setMastery(instance.getMaxMastery() - 1);

        press(player);
        // 2000 - 1000 = 1000: the press that masters the skill still pays the unmastered cost; the
        // cheaper rate starts with the next press.
        assertEquals(1000, magicule(player), 1e-9);
        assertTrue(instance.isMastered(player));
        assertEquals(instance.getMaxMastery(), instance.getMastery(), 1e-9);
        // Not a Medusa, so mastering does not evolve it into the snake form.
        assertTrue(SkillAPI.getSkillsFrom(player).getSkill(PersonalFateSkill.MONSTROUS_STRENGTH.get()).isPresent());

        // The cooldown from the first press is cleared so the second press is not blocked.
        instance.setCoolDown(0, 0);
        press(player);
        // The mastered cost and cooldown come from the skill's constants, so the test follows them
        // if they change.
        assertEquals(1000 - MonstrousStrengthSkill.MASTERED_COST, magicule(player), 1e-9);
        assertEquals(MonstrousStrengthSkill.STRENGTH_MASTERED_COOLDOWN, instance.getCoolDown(0));
        // Mastery stays at its cap and does not grow past it.
        assertEquals(instance.getMaxMastery(), instance.getMastery(), 1e-9);
    }
}
