/*
 * Casting turns the caster's aim into a point and appends a Cloud to a static list shared by every
 * caster. A server tick handler walks that list, counting down each cloud's remaining ticks. It
 * shows particles on even counts and, on multiples of ten, damages and poisons living entities
 * near the point. The owner and the owner's insects, allies and subordinates are spared. The cloud
 * stores only the owner's UUID and resolves the entity again on each pulse. If the owner is
 * absent, the cloud still hits everyone except the owner.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.insect;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.joml.Vector3f;

/**
 * <b>Insect Cloud (蟲雲)</b> — a hovering cloud of bugs settles at a point and
 * grinds there, poisoning everything that isn't yours.
 *
 * <p>Implemented as a {@link ServerTickEvent.Post}-driven cloud list (bound to the
 * addon bus via {@link EventBusSubscriber}) — a persistent ground effect, not a
 * one-shot. Each cloud lives a few seconds, applies poison + damage on a fixed beat,
 * and spares the caster, their own insects, allies and subordinates.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public class InsectCloudSkill extends InsectMagecraft {

    /**
     * Reach for both the entity look-up and the block pick.
     */
    public static final double RANGE = 24.0;

    @Override
    public FateMagicTier magicTier(final int mode) {
        // Always MEDIUM, whatever the mode.
        return FateMagicTier.MEDIUM;
    }

    private static final DustParticleOptions SPECK =
            new DustParticleOptions(new Vector3f(0.08F, 0.07F, 0.05F), 0.6F);

    /**
     * The dimension key lets the tick handler find the right level. Damage and radius are fixed at
     * cast time.
     */
    private record Cloud(ResourceKey<Level> dimension, Vec3 at, double radius,
                         UUID owner, float damage, int[] left) {
        // left is an int[] so it can be decremented in place during iteration.
    }

    /**
     * Mutable shared state; entries are removed only through the iterator in onServerTick.
     */
    private static final List<Cloud> CLOUDS = new ArrayList<>();

    @Override
    public double baseMagiculeCost(final LivingEntity entity, final ManasSkillInstance instance, final int mode) {
        return 600.0;
    }

    @Override
    protected void cast(final ManasSkillInstance instance, final LivingEntity entity, final int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        Vec3 at;
        // Placement order: a looked-at entity's feet, then the block face next to the hit block,
        // then 8 blocks along the look from the eyes, which can be in mid-air.
        final LivingEntity looked = MagecraftHelper.lookTarget(entity, RANGE);
        if (looked != null) {
            at = looked.position();
        } else {
            final HitResult hit = entity.pick(RANGE, 0.0F, false);
            at = hit instanceof BlockHitResult block && hit.getType() != HitResult.Type.MISS
                    ? Vec3.atBottomCenterOf(block.getBlockPos().relative(block.getDirection()))
                    : entity.getEyePosition().add(entity.getLookAngle().scale(8.0));
        }
        // Energy is checked after placement is resolved; there is no earlier failure path.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;

        final boolean mastered = instance.isMastered(entity);
        // Mastered casts get radius 4.5 and 240 ticks instead of 3.5 and 160. Damage is 1.5 times
        // potency.
        CLOUDS.add(new Cloud(level.dimension(), at, mastered ? 4.5 : 3.5, entity.getUUID(),
                (float) (1.5 * potency(entity)), new int[]{ mastered ? 240 : 160 }));
        level.playSound(null, at.x, at.y, at.z, SoundEvents.BEEHIVE_WORK, SoundSource.PLAYERS, 2.0F, 0.5F);
        instance.setCoolDown(4, mode);
        instance.addMasteryPoint(entity);
    }

    @SubscribeEvent
    public static void onServerTick(final ServerTickEvent.Post event) {
        if (CLOUDS.isEmpty()) return;
        final Iterator<Cloud> it = CLOUDS.iterator();
        while (it.hasNext()) {
            final Cloud cloud = it.next();
            final ServerLevel level = event.getServer().getLevel(cloud.dimension());
            // Pre-decrement means a 160-tick cloud runs with counts 159 down to 1 and is removed
            // when the count reaches 0. A missing level removes the cloud too.
            if (level == null || --cloud.left()[0] <= 0) {
                it.remove();
                continue;
            }
            final Vec3 c = cloud.at();
            final double r = cloud.radius();

            // Particles appear on even counts only, halving their rate.
            if (cloud.left()[0] % 2 == 0) {
                level.sendParticles(SPECK, c.x, c.y + 1.2, c.z, 30, r * 0.5, 0.9, r * 0.5, 0.0);
                level.sendParticles(ParticleTypes.ASH, c.x, c.y + 1.2, c.z, 12, r * 0.5, 0.9, r * 0.5, 0.02);
            }
            // Pulses fire at counts 150, 140 and so on down to 10, so a 160-tick cloud pulses 15
            // times and a 240-tick cloud 23 times.
            if (cloud.left()[0] % 10 != 0) continue;

            // Damage + poison pulse every 10 ticks.
            final LivingEntity owner = level.getEntity(cloud.owner()) instanceof LivingEntity o ? o : null;
            // The box reaches r sideways and 2.5 vertically. The squared-distance cut of 1.5 r²
            // gives a reach of about 1.22 r, for example roughly 4.29 blocks for r = 3.5.
            for (final LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(c, c).inflate(r, 2.5, r),
                    e -> e.isAlive() && e.position().distanceToSqr(c) <= r * r * 1.5)) {
                // The owner is skipped by UUID even when their entity is not loaded.
                if (e.getUUID().equals(cloud.owner())) continue;
                // These exemptions apply only when the owner resolved in this level. Otherwise
                // only the owner themselves is spared.
                if (owner != null && (ownInsect(owner, e) || owner.isAlliedTo(e)
                        || SubordinateHelper.isSubordinate(owner, e))) continue;
                e.hurt(owner != null ? level.damageSources().indirectMagic(owner, owner)
                        : level.damageSources().magic(), cloud.damage());
                // A fresh 60-tick level-one poison is applied at each pulse, credited to the
                // owner, who may be null.
                e.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0), owner);
            }
            level.playSound(null, c.x, c.y, c.z, SoundEvents.BEE_LOOP_AGGRESSIVE, SoundSource.PLAYERS, 0.6F, 0.7F);
        }
    }
}
