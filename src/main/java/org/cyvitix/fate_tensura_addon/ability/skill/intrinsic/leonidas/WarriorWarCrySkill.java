/*
 * Plays a roar and a horn on the server, then sweeps every living entity within RADIUS of the
 * caster. The caster and any entity that ArquebusVolley.isFriendly accepts lose each effect from
 * mental() and gain Morale. Every other entity in range rolls for Fear. The press returns early,
 * with no cooldown or mastery, on the client, while on cooldown, or when
 * EnergyHelper.isOutOfEnergy reports true for COST. Cooldown, a mastery point and markDirty follow
 * only after a cast goes through.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.leonidas;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.trait.FateLuck;

/**
 * <b>Warrior's War Cry</b> — Leonidas only.
 * <ul>
 *   <li>Leonidas and ALLIES in range have every mental effect (fear, insanity,
 *   hypnosis, confusion, mind control, lust embracement, oppression) stripped
 *   and gain Morale for 30 s;</li>
 *   <li>ENEMIES in range may be struck with <b>Fear</b>, with a chance
 *   modulated by Fate luck on both sides.</li>
 * </ul>
 */
public class WarriorWarCrySkill extends EmiyaSkill {

    public static final double COST = 3000.0;
    public static final double RADIUS = 16.0;
    public static final double FEAR_CHANCE = 0.4;
    public static final double CRIT_CHANCE = 0.2;
    public static final float CRIT_MULTIPLIER = 1.5f;
    public static final int COOLDOWN = 45;
    /**
     * Effect length in ticks: 600 ticks at 20 per second gives the 30 s of Morale.
     */
    public static final int DURATION = 600;

    public WarriorWarCrySkill() {
        super("warrior_war_cry", SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    /** Mental effects the war cry strips from Leonidas and his allies. */
    public static List<Holder<MobEffect>> mental() {
        // The vanilla CONFUSION is listed alongside Tensura's own CONFUSION, so both are removed.
        return List.of(
                TensuraMobEffects.getReference(TensuraMobEffects.FEAR),
                TensuraMobEffects.getReference(TensuraMobEffects.INSANITY),
                TensuraMobEffects.getReference(TensuraMobEffects.HYPNOSIS),
                TensuraMobEffects.getReference(TensuraMobEffects.CONFUSION),
                TensuraMobEffects.getReference(TensuraMobEffects.MIND_CONTROL),
                TensuraMobEffects.getReference(TensuraMobEffects.LUST_EMBRACEMENT),
                TensuraMobEffects.getReference(TensuraMobEffects.OPPRESSION),
                MobEffects.CONFUSION);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // The same mode is later passed to setCoolDown, so each mode keeps its own cooldown.
        if (!(entity.level() instanceof ServerLevel level) || instance.onCoolDown(mode)) return;
        if (EnergyHelper.isOutOfEnergy(entity, 0, COST)) return;

        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 1.6f, 0.7f);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.RAID_HORN.value(), SoundSource.PLAYERS, 1.2f, 1.3f);
        level.sendParticles(ParticleTypes.SONIC_BOOM, entity.getX(), entity.getY(1.2), entity.getZ(),
                1, 0, 0, 0, 0);

        // Base fear chance in percent, scaled by the caster's Fate luck.
        double base = FateLuck.applyForSelf(entity, 40.0);
        // The inflated bounding box is a cube, and the predicate trims it to a sphere. For
        // example, an entity 15 blocks off on both x and z lies in the box, but 225 + 225 = 450 >
        // 256, so it is skipped.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                entity.getBoundingBox().inflate(RADIUS),
                candidate -> candidate.isAlive() && candidate.distanceToSqr(entity) <= RADIUS * RADIUS)) {
            // The query does not exclude the caster, so he takes this branch and is cleansed too;
            // friendlies never roll for Fear.
            if (e == entity || ArquebusVolley.isFriendly(entity, e)) {
                // Strip every mental effect…
                for (Holder<MobEffect> bad : mental()) e.removeEffect(bad);
                // …and grant Morale.
                e.addEffect(new MobEffectInstance(AllEffects.MORALE, DURATION, 0, false, true, true), entity);
            } else if (level.random.nextDouble() * 100.0 < FateLuck.applyAgainst(e, base)) {
                // The roll draws from 0 to 100 against a percent chance: if neither FateLuck call
                // changes the 40, three hits in ten. Fear lasts 200 ticks (10 s) at amplifier 1.
                e.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FEAR),
                        200, 1, false, true, true), entity);
                level.sendParticles(ParticleTypes.SMOKE, e.getX(), e.getY(1.0), e.getZ(),
                        8, 0.3, 0.3, 0.3, 0.02);
            }
        }

        // The cooldown is set even when no entity was in range.
        instance.setCoolDown(COOLDOWN, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }
}
