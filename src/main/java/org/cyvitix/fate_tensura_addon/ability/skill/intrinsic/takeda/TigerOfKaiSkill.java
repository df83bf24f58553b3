/*
 * An area rally: a press that is off cooldown and not refused by EnergyHelper calls roar, and the
 * skill's cooldown is then set. roar gives every living ally-like entity near the caster, other
 * than the caster, the Tiger of Kai effect and shortens their running skill cooldowns by a share.
 * It then plays a roar, draws a ring around the caster and reports how many allies were reached.
 * cutCooldowns and hasten walk every learned skill and mode of an entity; hasten takes one tick
 * off each running cooldown per call.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.takeda;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.tamamo.FoxWeddingSkill;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;

/**
 * Tiger of Kai — rallies allies within 16 blocks: grants them the Tiger of Kai effect,
 * cuts their running skill cooldowns and flashes a diamond ring. Mastery lengthens the
 * effect, deepens the cut and shortens this skill's cooldown.
 */
public class TigerOfKaiSkill extends EmiyaSkill {

    /**
     * Inflating the caster's bounding box by this amount makes the search area a box reaching 16
     * blocks past each face, not a sphere.
     */
    public static final double RADIUS = 16.0;
    public static final double BONUS = 35.0;
    /**
     * The effect lasts 200 ticks, or 300 when mastered.
     */
    public static final int DURATION = 200;
    public static final int DURATION_MASTERED = 300;
    public static final int COOLDOWN = 40;
    public static final int COOLDOWN_MASTERED = 30;

    public TigerOfKaiSkill() {
        super("tiger_of_kai", Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public double getAuraCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // The aura cost is halved by mastery, from 200 to 100.
        return instance.isMastered(entity) ? 100 : 200;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Client-side calls and calls made while on cooldown return before any energy check.
        if (!(entity.level() instanceof ServerLevel level) || instance.onCoolDown(mode)) return;
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        roar(entity, instance.isMastered(entity));
        instance.setCoolDown(instance.isMastered(entity) ? COOLDOWN_MASTERED : COOLDOWN, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    /** Empowers nearby allies, cuts their cooldowns and flashes a diamond ring. */
    public static void roar(LivingEntity entity, boolean mastered) {
        ServerLevel level = (ServerLevel) entity.level();
        // Cut share: a 100-tick cooldown becomes 70, or 50 when mastered.
        double cut = mastered ? 0.5 : 0.3;
        int count = 0;

        for (LivingEntity ally : level.getEntitiesOfClass(LivingEntity.class,
                entity.getBoundingBox().inflate(RADIUS),
                e -> e != entity && e.isAlive() && FoxWeddingSkill.allyLike(entity, e))) {
            ally.addEffect(new MobEffectInstance(AllEffects.TIGER_OF_KAI,
                    mastered ? DURATION_MASTERED : DURATION, 0, false, true, true));
            cutCooldowns(ally, cut);
            level.sendParticles(AllParticles.KAI_DIAMOND.get(), ally.getX(), ally.getY(1.0), ally.getZ(),
                    12, 0.4, 0.6, 0.4, 0.0);
            count++;
        }

        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.RAVAGER_ROAR, SoundSource.PLAYERS, 1.2f, 0.9f);
        for (int i = 0; i < 24; i++) {
            double a = 2 * Math.PI * i / 24.0;
            level.sendParticles(AllParticles.KAI_DIAMOND.get(),
                    entity.getX() + Math.cos(a) * 2, entity.getY(0.5), entity.getZ() + Math.sin(a) * 2,
                    1, 0, 0, 0, 0.0);
        }

        // The message is still sent when count is 0, after the roar and ring have played.
        message(entity, "fate_tensura_addon.skill.tiger_of_kai.roar", ChatFormatting.GOLD, count);
    }

    public static void cutCooldowns(LivingEntity e, double share) {
        for (ManasSkillInstance i : SkillAPI.getSkillsFrom(e).getLearnedSkills()) {
            boolean changed = false;
            // Math.max(1, ...) makes sure mode 0 is still checked for a skill that reports zero
            // modes.
            for (int mode = 0; mode < Math.max(1, i.getSkill().getModes(i)); mode++) {
                int left = i.getCoolDown(mode);
                if (left > 0) {
                    // The cast truncates, so 7 ticks at share 0.3 becomes 4, and a 1-tick cooldown
                    // drops straight to 0.
                    i.setCoolDown((int) (left * (1.0 - share)), mode);
                    changed = true;
                }
            }
            // An instance is marked dirty only if one of its cooldowns actually changed.
            if (changed) i.markDirty();
        }
    }

    /**
     * Unlike cutCooldowns, this never calls markDirty on the instances it changes.
     */
    public static void hasten(LivingEntity e) {
        for (ManasSkillInstance i : SkillAPI.getSkillsFrom(e).getLearnedSkills())
            for (int mode = 0; mode < Math.max(1, i.getSkill().getModes(i)); mode++) {
                int left = i.getCoolDown(mode);
                if (left > 0) i.setCoolDown(left - 1, mode);
            }
    }
}
