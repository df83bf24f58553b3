/*
 * Gives the ally picked by the inherited `allyInSight` within 24 blocks a timed `FLOWER_OF_EARTH`
 * effect whose level equals the bonus. If no ally is found, a gray message is sent and the method
 * returns with no cooldown and no mastery. Otherwise it applies the effect and sets the cooldown
 * through the inherited `cooldown` helper. It then adds mastery, shows particles and a sound at
 * the ally, and tells the caster the ally's name and the bonus given.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.joml.Vector3f;

/**
 * [Flower of Earth] — даёт союзнику в поле зрения эффект [Flower of Earth]
 * с бонусом 50 (77 при мастерстве) на {@link #DURATION_SECONDS} секунд.
 */
public class FlowerOfEarthSkill extends NeroSkill {
    /** Бонус без мастерства. */
    public static final int BONUS = 50;
    /** Бонус при мастерстве. */
    public static final int BONUS_MASTERED = 77;
    /** Длительность дара, с. */
    public static final int DURATION_SECONDS = 120;
    /** Перезарядка в секундах (5 мин). */
    public static final int COOLDOWN_SECONDS = 300;
    /** Максимальная дистанция до союзника, блоки. */
    public static final double RANGE = 24;

    public FlowerOfEarthSkill() {
        super("flower_of_earth", Skill.SkillType.INTRINSIC);
    }

    @Override
    protected void activate(ManasSkillInstance instance, LivingEntity self, ServerLevel level, int mode) {
        LivingEntity ally = allyInSight(self, RANGE);
        if (ally == null) {
            message(self, "fate_tensura_addon.skill.nero.no_ally", ChatFormatting.GRAY);
            return;
        }

        // A mastered instance gives 77, otherwise 50. That means amplifier 76 or 49, so the
        // effect's displayed level matches the bonus.
        int bonus = instance.isMastered(self) ? BONUS_MASTERED : BONUS;
        // Уровень эффекта равен бонусу (амплификатор = бонус − 1).
        ally.addEffect(new MobEffectInstance(AllEffects.FLOWER_OF_EARTH,
                DURATION_SECONDS * 20, bonus - 1));

        // The 300-second base goes through the inherited `cooldown` helper before it is stored for
        // the activated mode.
        instance.setCoolDown(cooldown(instance, self, COOLDOWN_SECONDS), mode);
        instance.addMasteryPoint(self);
        instance.markDirty();

        // Particles are centred on the ally, not the caster, one block and two blocks above its
        // feet.
        level.sendParticles(new DustParticleOptions(new Vector3f(0.9f, 0.1f, 0.2f), 1.4f),
                ally.getX(), ally.getY() + 1.0, ally.getZ(), 50, 0.5, 0.8, 0.5, 0.0);
        level.sendParticles(ParticleTypes.CHERRY_LEAVES,
                ally.getX(), ally.getY() + 2.0, ally.getZ(), 30, 0.6, 0.3, 0.6, 0.0);
        level.playSound(null, ally.blockPosition(), SoundEvents.AMETHYST_CLUSTER_BREAK,
                SoundSource.PLAYERS, 1.2f, 1.2f);
        // The message takes the ally's name and the numeric bonus as its two translation
        // arguments, in that order.
        message(self, "fate_tensura_addon.skill.flower_of_earth.given", ChatFormatting.GOLD,
                ally.getName(), bonus);
    }
}
