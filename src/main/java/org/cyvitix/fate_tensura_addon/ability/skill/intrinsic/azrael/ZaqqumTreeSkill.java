/*
 * Implements an area skill that, on a press on the server, marks each living non-ally within
 * RADIUS that lacks the Saint trait with a Thirst for Death effect. It also stores the caster's
 * UUID in each marked entity's persistent data under OWNER. resolve is the other half: given a
 * marked entity, it consumes that UUID, looks up the owner across all server levels and uses
 * AzraelDeath.roll to choose between AzraelDeath.suicide and two dread effects. The OWNER tag
 * links the two calls, and resolve does nothing for an entity without it.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.azrael;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki.OniKindDemonSkill;
import org.cyvitix.fate_tensura_addon.azrael.AzraelDeath;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.joml.Vector3f;

/**
 * The Zaqqum Tree. Marks every non-allied, non-Saint living being within the radius with Thirst
 * for Death; when the mark resolves, the owner's death roll either kills the target or leaves it
 * with dread and fear.
 */
public class ZaqqumTreeSkill extends EmiyaSkill {
    /**
     * Persistent-data key that onPressed writes and resolve reads and removes.
     */
    public static final String OWNER = "fate_thirst_owner";
    /**
     * 180 seconds, or 3,600 ticks, for the mark effect.
     */
    public static final int THIRST_TICKS = 180 * 20;
    /**
     * 60 seconds, or 1,200 ticks, used for both the dread and the fear effects.
     */
    public static final int DREAD_TICKS = 60 * 20;
    /**
     * Used twice: to grow the search box and as the distance cutoff in the filter.
     */
    public static final double RADIUS = 24.0;
    /**
     * Passed as the third argument of AzraelDeath.roll.
     */
    public static final double DEATH = 100.0;

    private static final Vector3f RED = new Vector3f(0.75f, 0.1f, 0.15f);
    private static final Vector3f GREEN = new Vector3f(0.2f, 0.45f, 0.2f);

    public ZaqqumTreeSkill() {
        super("zaqqum_tree", Skill.SkillType.INTRINSIC);
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return 100_000.0;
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

        // The cooldown is 300 when mastered and 600 otherwise, set only once the cooldown and
        // energy checks pass.
        instance.setCoolDown(instance.isMastered(entity) ? 300 : 600, 0);

        int marked = 0;
        // The inflated box is a cube, and the distanceTo check trims its corners. The caster,
        // allies, dead entities and Saints are excluded.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                entity.getBoundingBox().inflate(RADIUS), e -> e != entity && e.isAlive()
                        && !OniKindDemonSkill.isAlly(entity, e)
                        && e.distanceTo(entity) <= RADIUS
                        && !FateTraits.has(e, FateTrait.SAINT))) {
            // putUUID overwrites any earlier owner, so the most recent caster to mark an entity is
            // the one resolve finds.
            e.getPersistentData().putUUID(OWNER, entity.getUUID());
            // The caster is passed as the source of the effect.
            e.addEffect(new MobEffectInstance(AllEffects.THIRST_FOR_DEATH, THIRST_TICKS, 0, false, true, true), entity);
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), RED, 1.0f),
                    e.getX(), e.getY(0.5), e.getZ(), 14, 0.3, 0.5, 0.3, 0.02);
            // The count goes into the chat message and may be zero.
            marked++;
        }

        // The mastery point is granted even when no entity was marked.
        instance.addMasteryPoint(entity);
        instance.markDirty();

        // Scatters 60 single particles at random points on a disc of RADIUS around the caster,
        // with every third particle red and the rest green.
        for (int i = 0; i < 60; i++) {
            double angle = entity.getRandom().nextDouble() * Math.PI * 2;
            double radius = entity.getRandom().nextDouble() * RADIUS;
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(),
                            i % 3 == 0 ? RED : GREEN, 1.2f),
                    entity.getX() + Math.cos(angle) * radius, entity.getY() + 0.1, entity.getZ() + Math.sin(angle) * radius,
                    1, 0.0, 0.3, 0.0, 0.02);
        }
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.PLAYERS, 2.0f, 0.6f);
        message(entity, "fate_tensura_addon.skill.zaqqum_tree.used", ChatFormatting.DARK_RED, marked);
    }

    /** Settles a Thirst for Death mark: the owner's death roll kills the target, else it gets dread and fear. */
    public static void resolve(LivingEntity e) {
        // Client-side calls, dead targets and entities without a mark stop here.
        if (!(e.level() instanceof ServerLevel level) || !e.isAlive()
                || !e.getPersistentData().hasUUID(OWNER)) return;
        UUID id = e.getPersistentData().getUUID(OWNER);
        // The tag is removed before the owner lookup, so a mark resolves at most once even when
        // the owner cannot be found.
        e.getPersistentData().remove(OWNER);
        LivingEntity owner = null;
        // Every level is searched, so an owner in another dimension is still found.
        for (ServerLevel l : level.getServer().getAllLevels()) {
            Entity found = l.getEntity(id);
            if (found instanceof LivingEntity le) owner = le;
        }
        // A missing or dead owner drops the mark with no effect on the target.
        if (owner == null || !owner.isAlive()) return;
        // On a successful roll the target gets red particles and AzraelDeath.suicide, and the
        // return skips the dread effects.
        if (AzraelDeath.roll(owner, e, DEATH)) {
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), RED, 1.4f),
                    e.getX(), e.getY(0.5), e.getZ(), 30, 0.3, 0.6, 0.3, 0.05);
            AzraelDeath.suicide(e);
            return;
        }
        e.addEffect(new MobEffectInstance(AllEffects.ZAQQUM_DREAD, DREAD_TICKS, 0, false, true, true), owner);
        // Fear at amplifier 2, which is level III, lasting as long as the dread, with the owner as
        // its source.
        e.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FEAR), DREAD_TICKS, 2, false, true, true), owner);
    }
}
