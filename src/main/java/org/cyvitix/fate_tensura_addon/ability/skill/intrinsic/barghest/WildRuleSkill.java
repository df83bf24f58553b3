package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.barghest;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Wild Rule — grants Survival of the Fittest. While it lasts, hits shorten
 * the target's beneficial effects and heal the attacker for each hit that
 * took something away.
 */
public class WildRuleSkill extends EmiyaSkill {

    public WildRuleSkill() {
        super("wild_rule", Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 10000D;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        if (instance.onCoolDown(mode)) {
            return;
        }
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) {
            return;
        }

        // Mastery is read before the point is added, so the press that masters the skill still
        // uses the unmastered strength.
        apply(entity, instance.isMastered(entity));
        // 90 ticks is 4.5 seconds, far shorter than the effect, so pressing again re-applies it
        // while it is running.
        instance.setCoolDown(90, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    /** Set the code running. */
    public static void apply(LivingEntity entity, boolean mastered) {
        // The cast is unchecked, so callers must pass an entity on a server level, as onPressed
        // ensures.
        ServerLevel level = (ServerLevel) entity.level();
        // 1200 ticks (one minute) at amplifier 0, or 1800 ticks at amplifier 1 when mastered.
        // onHit reads the amplifier to pick the strip length.
        entity.addEffect(new MobEffectInstance(AllEffects.SURVIVAL_OF_THE_FITTEST, mastered ? 30 * 60 : 20 * 60,
                mastered ? 1 : 0, false, true, true));

        level.sendParticles(TensuraParticleTypes.BLACK_FIRE.get(), entity.getX(), entity.getY(0.5D),
                entity.getZ(), 40, 0.5D, 0.8D, 0.5D, 0.05D);
        level.playSound(null, entity.blockPosition(), SoundEvents.WOLF_HOWL, SoundSource.PLAYERS, 1.2F, 0.7F);

        MagecraftHelper.actionBar(entity, Component.translatable("fate_tensura_addon.skill.wild_rule.on")
                .withStyle(ChatFormatting.DARK_RED));
    }

    /**
     * While the attacker has Survival of the Fittest, shortens the target's
     * finite beneficial effects and heals the attacker if any were affected.
     */
    public static void onHit(LivingEntity attacker, LivingEntity target) {
        MobEffectInstance rule = attacker.getEffect(AllEffects.SURVIVAL_OF_THE_FITTEST);
        if (rule == null || target == attacker) {
            return;
        }

        // The stronger effect level cuts more time off each effect.
        int stripTicks = rule.getAmplifier() > 0 ? 8 * 20 : 5 * 20;
        // One shortened or removed effect is enough to count as a steal.
        boolean stole = false;
        // Iterates over a copy, because removeEffect and addEffect change the target's active
        // effects inside the loop.
        for (MobEffectInstance effect : new ArrayList<>(target.getActiveEffects())) {
            if (!effect.getEffect().value().isBeneficial() || effect.isInfiniteDuration()) {
                continue;
            }
            int left = effect.getDuration() - stripTicks;
            // Removed, then re-added with the shorter time. For example, 300 ticks minus 100
            // leaves 200, while 60 ticks minus 100 drops the effect entirely.
            target.removeEffect(effect.getEffect());
            if (left > 0) {
                // Re-add the effect with what remains of its duration.
                target.addEffect(new MobEffectInstance(effect.getEffect(), left, effect.getAmplifier(),
                        effect.isAmbient(), effect.isVisible(), effect.showIcon()));
            }
            stole = true;
        }
        // Without a steal there is no heal, no particles and no mastery. The heal is 3% of max
        // health per hit however many effects went, e.g. 0.6 out of 20.
        if (!stole) {
            return;
        }

        // Feed what was taken back into the attacker.
        attacker.heal(attacker.getMaxHealth() * 0.03F);
        if (attacker.level() instanceof ServerLevel level) {
            level.sendParticles(TensuraParticleTypes.BLACK_FIRE.get(), target.getX(), target.getY(0.6D),
                    target.getZ(), 8, 0.3D, 0.3D, 0.3D, 0.02D);
        }
        // Mastery only on every 40th tick, not on every hit.
        if (attacker.tickCount % 40 == 0) {
            // An attacker who has the effect but lacks the skill earns nothing here.
            SkillAPI.getSkillsFrom(attacker).getSkill(PersonalFateSkill.WILD_RULE.get()).ifPresent(i -> {
                i.addMasteryPoint(attacker);
                i.markDirty();
            });
        }
    }
}
