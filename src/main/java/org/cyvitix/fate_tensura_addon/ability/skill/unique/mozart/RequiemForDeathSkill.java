/*
 * Runs a held musical performance that costs a large magicule sum to start and a smaller sum each
 * second after that. On each tick of the hold, onHeld drives the shared Performance helpers for
 * the performance state, the looping music and attack-mode angels. Every 20 ticks it also applies
 * Requiem and Curse effects, whose levels grow with hold time, to non-friendly living entities
 * within 32 blocks. Running out of energy and releasing the key both end the performance and stop
 * the music, so those two exits must stay in step.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.mozart;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.mozart.Performance;
import org.cyvitix.fate_tensura_addon.entity.PseudoAngelEntity;
import org.cyvitix.fate_tensura_addon.entity.arquebus.ArquebusVolley;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;

/**
 * Requiem for Death: a held Performance that drains energy every second, summons attacking angels
 * scaled by territory tier, and applies growing Requiem and Curse effects to nearby non-friendly entities.
 */
public class RequiemForDeathSkill extends Skill {
    // ===== Tuning =====
    private static final double START_COST = 100_000D;
    private static final double COST_PER_SECOND = 1_000D;
    private static final double RADIUS = 32D;
    /**
     * Hold ticks per Requiem amplifier step, so after 340 ticks the amplifier is 340 / 100 = 3.
     */
    private static final int TICKS_PER_LEVEL = 100; // ~5s per requiem level
    /**
     * Amplifiers are zero-based, so the cap of 5 is shown as level 6 and is reached at 500 ticks.
     */
    private static final int MAX_LEVEL = 5;         // requiem 6
    private static final int TICKS_PER_CURSE_LEVEL = 200;
    /**
     * Curse reaches its cap of 4 at 800 ticks.
     */
    private static final int MAX_CURSE_LEVEL = 4;   // curse 5 at 40+s
    /**
     * With territory tier 2 the angel count is 4 + 4 * 2 = 12, and tier 0 keeps no angels at all.
     */
    private static final int ANGELS_PER_TIER = 4;   // 4 + 4 per territory tier
    /**
     * Length in ticks of one pass of the track, handed to Performance.music for looping.
     */
    private static final int LOOP_TICKS = 928;

    public RequiemForDeathSkill() { super(SkillType.UNIQUE); }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Mastery halves the starting cost from 100,000 to 50,000.
        return instance.isMastered(entity) ? START_COST * 0.5D : START_COST;
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        // All work is server-side, and clients return true so the hold carries on.
        if (entity.level() instanceof ServerLevel level) {
            if (heldTicks == 0) {
                // The first tick checks the start cost through the instance and mode, and failing
                // it refuses the hold before any performance or music starts.
                if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return false;
            } else if (heldTicks % 20 == 0) {
                // Later whole seconds charge 1,000, or 500 when mastered, and the else keeps tick
                // 0 from also paying this rate.
                double perSecond = COST_PER_SECOND * (instance.isMastered(entity) ? 0.5D : 1.0D);
                if (EnergyHelper.isOutOfEnergy(entity, 0D, perSecond)) {
                    // Running dry tears down the performance and music the same way onRelease
                    // does.
                    Performance.endPerformance(entity);
                    Performance.stopMusic(level, entity, AllSounds.REQUIEM_FOR_DEATH);

                    return false;
                }
            }

            Performance.perform(instance, entity, heldTicks);
            Performance.music(level, entity, AllSounds.REQUIEM_FOR_DEATH, heldTicks, LOOP_TICKS);

            int tier = Performance.territoryTier(level, entity);
            if (tier > 0)
                Performance.keepAngels(level, entity, PseudoAngelEntity.Mode.ATTACK, heldTicks, ANGELS_PER_TIER + ANGELS_PER_TIER * tier);

            if (heldTicks % 20 == 0) {
                // Tick 0 also lands here, with amplifier 0 for both effects, and at tick 400
                // Requiem is min(5, 4) = 4 and Curse is min(4, 2) = 2.
                int level1 = Math.min(MAX_LEVEL, heldTicks / TICKS_PER_LEVEL);
                // The query box is a cube inflated by 32, and the squared-distance test in the
                // filter trims it to a sphere of radius 32.
                int curse = Math.min(MAX_CURSE_LEVEL, heldTicks / TICKS_PER_CURSE_LEVEL);
                // Friendly targets (per the arquebus Allies list) and angels are skipped.
                for (var target : level.getEntitiesOfClass(LivingEntity.class, entity.getBoundingBox().inflate(RADIUS),
                        e -> e != entity && e.isAlive() && !(e instanceof PseudoAngelEntity)
                                && !ArquebusVolley.isFriendly(entity, e) && e.distanceToSqr(entity) <= RADIUS * RADIUS)) {
                    // Effects last 60 ticks but are reapplied every 20, so they stay up while the
                    // hold lasts and run out within 60 ticks of the last refresh.
                    target.addEffect(new MobEffectInstance(AllEffects.REQUIEM, 60, level1), entity);
                    target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.CURSE), 60, curse), entity);
                    level.sendParticles(ParticleTypes.SCULK_SOUL, target.getX(), target.getY(0.8), target.getZ(), 1, 0.3, 0.3, 0.3, 0.01);
                }
                // A soul cloud around the caster, spread 9.6 blocks (0.3 of the radius) each way
                // horizontally.
                level.sendParticles(ParticleTypes.SOUL, entity.getX(), entity.getY() + 0.5, entity.getZ(), 12, RADIUS * 0.3, 0.5, RADIUS * 0.3, 0.01);
            }

            return true;
        }

        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        Performance.endPerformance(entity);
        // The performance is ended on either side, but stopping the music needs the server level.
        if (entity.level() instanceof ServerLevel level) Performance.stopMusic(level, entity, AllSounds.REQUIEM_FOR_DEATH);
    }

    public double getDefaultAcquiringMagiculeCost() { return 0; }
    public double getLearningPointRequirement(ManasSkillInstance i, LivingEntity e, int mode) { return 0; }
    /**
     * No passive ticking, since all effects come from onHeld.
     */
    public boolean canTick(ManasSkillInstance i, LivingEntity e) { return false; }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "textures/skill/unique/requiem_for_death.png");
    }

    @Override
    public MutableComponent getName() {
        return Component.translatable("fate_tensura_addon.skill.requiem_for_death");
    }

    public MutableComponent getColoredName() {
        // The colour comes from the skill type's chat formatting.
        return getName().withStyle(getType().getChatFormatting());
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("fate_tensura_addon.skill.requiem_for_death.description");
    }
}
