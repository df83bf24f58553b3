/*
 * Heals an ally found along the caster's line of sight to full health, removes that ally's harmful
 * effects and fire, and gives them the Love To The People effect. When no ally is found, the
 * caster only gets a gray message and nothing else happens. The energy check comes next, and the
 * cooldown and mastery are applied only after the ally has been healed. Particles and a sound at
 * the ally's position come last.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.joml.Vector3f;

/**
 * Love To The People — fully heals the ally in sight, clears their harmful effects and fire, and grants the
 * Love To The People effect for a minute.
 *
 * 180-second cooldown (90 mastered); costs 20,000 Magicule.
 */
public class LoveToThePeopleSkill extends NeroSkill {
    public static final double COST = 20000.0;
    public static final int ARMOR_SECONDS = 60;
    public static final int COOLDOWN_SECONDS = 180;
    /** Reach of the ally search along the line of sight. */
    public static final double RANGE = 24.0;

    public LoveToThePeopleSkill() {
        super("love_to_the_people", SkillType.INTRINSIC);
    }

    @Override
    protected void activate(ManasSkillInstance instance, LivingEntity nero, ServerLevel level, int mode) {
        LivingEntity ally = allyInSight(nero, RANGE);
        if (ally == null) {
            message(nero, "fate_tensura_addon.skill.nero.no_ally", ChatFormatting.GRAY); return;
        }
        // This is reached only after an ally is found, so a miss with no target never gets as far
        // as the energy check.
        if (EnergyHelper.isOutOfEnergy(nero, 0.0, COST)) return;

        ally.setHealth(ally.getMaxHealth());
        // Harmful effects are gathered into a separate list first, because removing them inside
        // the loop would change the collection being iterated.
        List<Holder<MobEffect>> harmful = new ArrayList<>();
        for (MobEffectInstance e : ally.getActiveEffects())
            if (e.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) harmful.add(e.getEffect());
        harmful.forEach(ally::removeEffect);
        ally.clearFire();
        // Duration is 60 seconds times 20 ticks, which is 1200 ticks, at amplifier 0.
        ally.addEffect(new MobEffectInstance(AllEffects.LOVE_TO_THE_PEOPLE, ARMOR_SECONDS * 20, 0));

        // The base 180 seconds goes through the inherited cooldown helper before it is stored for
        // this mode.
        instance.setCoolDown(cooldown(instance, nero, COOLDOWN_SECONDS), mode);
        instance.addMasteryPoint(nero);
        instance.markDirty();

        // Hearts appear at about head height and golden dust at mid-body, both spread around the
        // ally.
        level.sendParticles(ParticleTypes.HEART, ally.getX(), ally.getY() + 1.4, ally.getZ(),
                12, 0.5, 0.5, 0.5, 0.0);
        level.sendParticles(new DustParticleOptions(new Vector3f(1f, 0.8f, 0.3f), 1.2f),
                ally.getX(), ally.getY() + 1.0, ally.getZ(), 40, 0.5, 0.9, 0.5, 0.0);
        level.playSound(null, ally.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1f, 1.3f);
    }
}
