/*
 * A held binding gaze. On each server tick while the key is held, the channel stops if the eyes
 * are shut, the time limit is reached, or an energy check every 20 ticks fails. Otherwise it finds
 * the looked-at target; if that target has magic circuits and isn't immune, Bound is reapplied
 * every 5 ticks. A cooldown is set on timeout, on energy failure and on release after holding. The
 * category, tier, field and learning overrides describe the skill to the magecraft system.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.eyes;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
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
import org.joml.Vector3f;

/**
 * Pseudo Mystic Eyes — hold to bind the foe in front of you, draining mana while held: Bound
 * lingers only a moment past each refresh, so the binding collapses soon after the caster
 * looks away or shuts the eyes. Shut eyes end the channel.
 */
public class PseudoMysticEyesBindingSkill extends Magecraft {
    public static final double RANGE = 24.0;
    public static final double BASE_COST = 30.0;
    public static final int COOLDOWN = 5;

    private static final DustParticleOptions EYE_DUST =
            new DustParticleOptions(new Vector3f(0.75f, 0.2f, 0.95f), 1.0f);

    @Override
    public MagecraftCategory category() {
        return MagecraftCategory.MYSTIC_EYES;
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        return FateMagicTier.GREATER;
    }

    @Override
    public MagecraftField field() {
        return MagecraftField.ALCHEMY;
    }

    @Override
    public double learningDifficulty() {
        return 5.0;
    }

    @Override
    public float learningCostMultiplier() {
        return 100.0f;
    }

    @Override
    public double baseMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return BASE_COST;
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // Returning true on the client keeps the hold going there; all work happens server-side.
        if (!(entity.level() instanceof ServerLevel level)) return true;
        // Shut eyes end the channel at once, and this path sets no cooldown.
        if (MysticEyes.shut(entity)) return false;
        // At 20 ticks per second this is 10 seconds, or 20 seconds at mastery.
        int maxTicks = instance.isMastered(entity) ? 400 : 200;
        if (heldTicks >= maxTicks) {
            instance.setCoolDown(COOLDOWN, mode);
            return false;
        }
        // Energy is charged once per second of holding, skipping tick 0.
        if (heldTicks % 20 == 0 && heldTicks > 0 && EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
            instance.setCoolDown(COOLDOWN, mode);
            return false;
        }
        LivingEntity target = MagecraftHelper.lookTarget(entity, RANGE);
        // With no target or an immune one, the hold continues without binding, and the energy
        // checks still apply.
        if (target == null || MysticEyes.immune(target)) return true;
        if (!MagecraftHelper.hasMagicCircuits(target)) {
            // The notice repeats at most once per second.
            if (heldTicks % 20 == 0) {
                MagecraftHelper.actionBar(entity, Component.translatable(
                        "fate_tensura_addon.magecraft.eyes.no_circuits",
                        target.getDisplayName()).withStyle(ChatFormatting.GRAY));
            }
            return true;
        }
        // A 12-tick effect refreshed every 5 ticks overlaps by 7, so Bound never lapses while the
        // gaze holds. It ends within 12 ticks of the last refresh.
        if (heldTicks % 5 == 0) {
            // Refreshed often, lingering a heartbeat longer: looking away or shutting the eyes
            // lets the binding die almost at once.
            applyingAs(magicTier(entity, mode), () -> target.addEffect(new MobEffectInstance(
                    AllEffects.BOUND, 12, 0, false, true, true), entity));
            MagecraftFxPayloads.gaze(level, target, 8);
        }
        // The sound plays every 2 seconds, including tick 0.
        if (heldTicks % 40 == 0) {
            level.playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.ENDER_EYE_DEATH, SoundSource.PLAYERS, 0.8f, 0.7f);
        }
        // A mastery point comes every 3 seconds, and only on ticks that reach a bindable target.
        if (heldTicks % 60 == 0 && heldTicks > 0) instance.addMasteryPoint(entity);
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        if (entity.level().isClientSide()) return;
        // A tap with zero held ticks leaves no cooldown.
        if (heldTicks > 0) {
            instance.setCoolDown(COOLDOWN, mode);
        }
    }
}
