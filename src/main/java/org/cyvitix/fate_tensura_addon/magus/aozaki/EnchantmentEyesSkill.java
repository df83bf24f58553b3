package org.cyvitix.fate_tensura_addon.magus.aozaki;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.MagecraftCategory;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.MysticEyes;
import org.cyvitix.fate_tensura_addon.network.MagecraftFxPayloads;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;

/**
 * Enchantment of the Eyes: an innate mind-field Mystic Eye. Hold to gaze; a target with at most 20% health, or with
 * at most 35% of the caster's max EP, is held under {@link AllEffects#BOUND} for as long as the gaze holds.
 * Stronger targets resist.
 */
public class EnchantmentEyesSkill extends Magecraft {

    public static final double RANGE = 20.0; /* gaze reach in blocks */
    public static final double WEAKER = 0.35; /* max-EP fraction at or below which a target is enthralled */
    public static final double LOW_HP = 0.2; /* health fraction at or below which any target is enthralled */
    public static final double COST = 40.0; /* base Magicule cost */
    public static final int COOLDOWN = 6; /* cooldown after a gaze */

    @Override public MagecraftCategory category() {
        return MagecraftCategory.MYSTIC_EYES;
    }
    @Override public MagecraftField field() {
        return MagecraftField.MIND;
    }
    @Override public FateMagicTier magicTier(int mode) {
        return FateMagicTier.MEDIUM;
    }
    @Override public boolean isInnate() {
        return true;
    }

    /** A fixed Magicule cost. */
    @Override public double baseMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return COST;
    }

    /** Is this target weak enough to fall under the eye? */
    public static boolean enthralls(LivingEntity caster, LivingEntity target) {
        // Low health alone is enough and is checked first. For example, a target at 4 of 20 health
        // is enthralled whatever its EP.
        if (target.getHealth() <= target.getMaxHealth() * LOW_HP) {
            return true;
        }

        // Compares max EP, not current EP. For example, a caster with 1000 max EP enthralls
        // targets with max EP of 350 or less.
        return EnergyHelper.getMaxEP(target) <= EnergyHelper.getMaxEP(caster) * WEAKER;
    }

    @Override public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        /* nothing on press; the gaze works while held */
    }

    @Override public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // On the client, return true so the hold goes on. All effects happen on the server.
        if (!(entity.level() instanceof ServerLevel level)) return true;
        if (instance.onCoolDown(mode) || MysticEyes.shut(entity)) return false;

        /* the gaze ends at its time limit (longer once mastered) or when energy runs out */
        int maxTicks = instance.isMastered(entity) ? 320 : 160;
        // 160 ticks is 8 seconds, or 16 seconds once mastered. Energy is checked only once a
        // second and never at tick 0.
        if (heldTicks >= maxTicks || (heldTicks % 20 == 0 && heldTicks > 0 && EnergyHelper.isOutOfEnergy(entity, instance, mode))) {
            instance.setCoolDown(COOLDOWN, mode);

            return false;
        }

        LivingEntity target = MagecraftHelper.lookTarget(entity, RANGE);
        // Looking at nothing keeps the gaze alive, but the time limit still runs.
        if (target == null) return true; /* nothing in sight */

        if (!enthralls(entity, target) || MysticEyes.immune(target)) {
            // The resist message is limited to once a second to avoid flooding the action bar.
            if (heldTicks % 20 == 0) {
                MagecraftHelper.actionBar(entity, Component.translatable(
                        "fate_tensura_addon.enchantment_eyes.resists", target.getDisplayName()).withStyle(ChatFormatting.GRAY));
            }

            return true;
        }

        /* the gaze holds: re-apply a short binding so it wears off soon after the gaze ends */
        if (heldTicks % 5 == 0) {
            // A 12-tick BOUND refreshed every 5 ticks overlaps itself, so the target stays bound
            // without gaps. It lapses within 12 ticks of the last refresh.
            applyingAs(magicTier(entity, mode), () -> target.addEffect(new MobEffectInstance(AllEffects.BOUND, 12, 0, false, true, true), entity));
            MagecraftFxPayloads.gaze(level, target, 8);
        }
        if (heldTicks % 40 == 0) {
            level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.8f, 0.6f);
        }

        /* mastery trickles in while the gaze holds */
        if (heldTicks % 40 == 0 && heldTicks > 0) {
            // Mastery is earned every 2 seconds, and only while a target is actually held. Ticks
            // spent resisted or looking at nothing earn none.
            instance.addMasteryPoint(entity);
        }

        return true;
    }

    /** A hold longer than half a second goes on {@link #COOLDOWN}; a quick tap does not. */
    @Override public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        if (entity.level().isClientSide()) return;

        // 10 ticks is half a second, so taps up to that length skip the cooldown.
        if (heldTicks > 10) {
            instance.setCoolDown(COOLDOWN, mode);
        }
    }
}
