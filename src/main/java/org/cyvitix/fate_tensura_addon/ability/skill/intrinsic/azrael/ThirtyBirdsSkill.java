/*
 * Implements a press-activated skill that, on the server, picks a target by casting a ray from the
 * caster's eyes toward living allies within RANGE, and falls back to the caster when no ally is
 * hit. The target gets magicule restored and two timed effects. Only an ally target also has its
 * cooldowns cut, through TigerOfKaiSkill.cutCooldowns. Mastery lengthens the effects and halves
 * the caster's cooldown. lookedAtAlly supplies the target and uses OniKindDemonSkill.isAlly for
 * the ally test.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.azrael;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki.OniKindDemonSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.takeda.TigerOfKaiSkill;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.joml.Vector3f;

/**
 * Thirty Birds. Buffs a looked-at ally, or the caster if none is in sight, and restores part of
 * the target's magicule; an ally target also gets its cooldowns cut by 30%.
 */
public class ThirtyBirdsSkill extends EmiyaSkill {
    public static final double COST = 40_000.0;
    public static final double RANGE = 16.0;
    /**
     * Fraction of the target's maximum magicule restored per press, for example 2,000 of a 10,000
     * maximum.
     */
    public static final double MP_SHARE = 0.2;
    public static final double CRIT_CHANCE = 0.3;
    public static final float CRIT_BONUS = 0.5f;
    public static final int SECONDS = 60;
    /**
     * At 20 ticks per second, the effects last 1,200 ticks unmastered and 1,800 mastered.
     */
    public static final int SECONDS_MASTERED = 90;
    /**
     * Halved to 60 by integer division when the skill is mastered.
     */
    public static final int COOLDOWN = 120;

    private static final Vector3f TEAL = new Vector3f(0.3f, 0.95f, 0.85f);

    public ThirtyBirdsSkill() {
        super("thirty_birds", Skill.SkillType.INTRINSIC);
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return COST;
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (instance.onCoolDown(0)) return;
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        boolean mastered = instance.isMastered(entity);
        LivingEntity target = lookedAtAlly(entity);
        // onCaster is captured before the fallback replaces target, and it later chooses between
        // the cooldown cut, the second effect and the message key.
        boolean onCaster = target == null;
        if (onCaster) target = entity;

        int ticks = (mastered ? SECONDS_MASTERED : SECONDS) * 20;
        // The cooldown is set only after the cooldown and energy checks pass, so a rejected press
        // leaves it untouched.
        instance.setCoolDown(mastered ? COOLDOWN / 2 : COOLDOWN, 0);

        if (!onCaster) {
            // An ally target gets its cooldowns cut
            TigerOfKaiSkill.cutCooldowns(target, 0.30);
        }

        // Restore a share of the target's maximum magicule, capped at the maximum
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        // An entity without existence storage gets no magicule but still receives both effects
        // below.
        if (existence != null) {
            double max = EnergyHelper.getMaxMagicule(target);
            // Capped at the maximum: with a maximum of 10,000 and a current 9,000, the sum 11,000
            // is clamped to 10,000.
            existence.setMagicule(Math.min(max, existence.getMagicule() + max * MP_SHARE));
            existence.markDirty();
        }

        target.addEffect(new MobEffectInstance(AllEffects.THIRTY_BIRDS, ticks, 0, false, false, true));
        // A caster acting on itself gets the focus effect, and an ally gets the guts effect; both
        // last as long as the base effect.
        target.addEffect(new MobEffectInstance(onCaster ? AllEffects.THIRTY_BIRDS_FOCUS : AllEffects.THIRTY_BIRDS_GUTS,
                ticks, 0, false, false, true));

        instance.addMasteryPoint(entity);
        instance.markDirty();

        level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), TEAL, 1.0f),
                target.getX(), target.getY(0.6), target.getZ(), 60, 0.6, 1.0, 0.6, 0.08);
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.PARROT_FLY, SoundSource.PLAYERS, 1.2f, 0.7f);
        // Sent to the caster, with the target's display name as the message argument.
        message(entity, onCaster ? "fate_tensura_addon.skill.thirty_birds.self"
                        : "fate_tensura_addon.skill.thirty_birds.ally",
                ChatFormatting.AQUA, target.getDisplayName());
    }

    private static LivingEntity lookedAtAlly(LivingEntity entity) {
        Vec3 eye = entity.getEyePosition();
        // The ray ends RANGE blocks out along the look direction, 16 by default.
        Vec3 end = eye.add(entity.getLookAngle().scale(RANGE));
        // The search box spans the ray, grown by one block, and the filter keeps only living
        // allies. The last argument is the squared reach, 256 for a range of 16, and the result is
        // the closest matching entity along the ray.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(entity, eye, end,
                new AABB(eye, end).inflate(1.0), e -> e instanceof LivingEntity le
                        && le.isAlive() && OniKindDemonSkill.isAlly(entity, le), RANGE * RANGE);
        // Null when the ray meets no matching entity, which makes onPressed fall back to the
        // caster.
        return hit != null && hit.getEntity() instanceof LivingEntity le ? le : null;
    }
}
