/*
 * Gives up to six timed Magicule boosts after activation. Activation stores the game time and a
 * stack count of 1 in the skill's tag, then grants the first stack at once. The static tick, which
 * must be called regularly from outside, works out how many stacks are due from the elapsed time
 * and grants any that are missing. Each stack adds 6% of max Magicule and refreshes the effect
 * that shows the stack level. Once all six have been given, the next tick clears the start time,
 * which ends the sequence.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Number Of The Beast: on activation and then every 120 ticks, up to six stacks, gain 6% max Magicule.
 */
public class NumberOfTheBeastSkill extends NeroSkill {
    public static final double MP_PERCENT = 6.0;
    public static final double PER_STACK = 6.0;
    public static final int STACKS = 6;
    public static final int STACK_TICKS = 120;
    public static final int COOLDOWN_SECONDS = 666;
    /**
     * These tag keys hold the activation game time and the number of stacks already granted.
     */
    private static final String START = "fate_number_of_the_beast_start";
    private static final String GIVEN = "fate_number_of_the_beast_given";

    public NumberOfTheBeastSkill() { super("number_of_the_beast", SkillType.INTRINSIC); }

    @Override
    protected void activate(ManasSkillInstance instance, LivingEntity nero, ServerLevel level, int mode) {
        instance.getOrCreateTag().putLong(START, level.getGameTime());
        instance.getOrCreateTag().putInt(GIVEN, 1);
        instance.setCoolDown(COOLDOWN_SECONDS, mode);
        instance.addMasteryPoint(nero);
        instance.markDirty();
        stack(nero, level, 1);
    }

    public static void tick(LivingEntity nero, ServerLevel level) {
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(nero)
                .getSkill((ManasSkill) PersonalFateSkill.NUMBER_OF_THE_BEAST.get()).orElse(null);
        if (instance == null) return;
        long start = instance.getOrCreateTag().getLong(START);
        // A missing START reads as 0, which means there is no active sequence.
        if (start == 0) return;
        long elapsed = level.getGameTime() - start;
        int given = instance.getOrCreateTag().getInt(GIVEN);
        // The sequence also stops when the stored start is later than the current game time.
        if (given >= STACKS || elapsed < 0) {
            instance.getOrCreateTag().remove(START);
            instance.markDirty();
            return;
        }
        // One stack is due at activation and one more every 120 ticks, capped at six. For example,
        // 250 elapsed ticks gives 250/120 + 1 = 3 stacks.
        int due = (int) Math.min(STACKS, elapsed / STACK_TICKS + 1);
        if (due > given) {
            instance.getOrCreateTag().putInt(GIVEN, due);
            instance.markDirty();
            // The loop grants every skipped stack in turn, so a gap between ticks still delivers
            // each boost.
            for (int i = given + 1; i <= due; i++) {
                stack(nero, level, i);
            }
        }
    }

    private static void stack(LivingEntity nero,
                              ServerLevel level, int stacks) {
        EnergyHelper.gainMagicule(nero, EnergyHelper.getMaxMagicule(nero) * MP_PERCENT / 100.0,
                EnergyHelper.GainType.NORMAL);
        // The effect lasts until the six-stack window would close. Stack 1 gets 6 × 120 = 720
        // ticks, and stack 6 gets 120 ticks.
        int remaining = (STACKS - stacks + 1) * STACK_TICKS;
        // The old effect is removed first, so the new amplifier and the shorter duration replace
        // it outright.
        nero.removeEffect(AllEffects.NUMBER_OF_THE_BEAST);
        nero.addEffect(new MobEffectInstance(AllEffects.NUMBER_OF_THE_BEAST, remaining, stacks - 1, false, false, true));
        level.sendParticles(AllParticles.BEAST_SIX.get(), nero.getX(), nero.getY() + 1.0, nero.getZ(),
                6 * stacks, 0.7, 0.8, 0.7, 0.0);
        // Pitch rises by 0.1 per stack, from 0.7 at stack 1 to 1.2 at stack 6.
        level.playSound(null, nero.blockPosition(), SoundEvents.BELL_RESONATE, SoundSource.PLAYERS, 0.8F,
                0.6F + stacks * 0.1F);
    }
}
