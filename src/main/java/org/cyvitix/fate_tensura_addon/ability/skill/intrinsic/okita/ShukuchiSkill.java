/*
 * Provides a short dash that carries the caster beside a looked-at living target. onPressed
 * validates the target, cooldown and energy, then start records a Dash in a shared weak map keyed
 * by caster. The per-level tick must run every game tick: it lerps each caster from its start
 * point toward a landing spot beside the target over DASH_TICKS ticks, turning it to face the
 * target and leaving a particle trail. An entry is dropped on arrival, when either entity dies,
 * when the target changes level, or on timeout. dashing lets other code ask whether an entity is
 * mid-dash. Weak keys stop the map from keeping entities alive.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.okita;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class ShukuchiSkill extends EmiyaSkill {
    public static final int DASH_TICKS = 4;

    private static final DustParticleOptions TRAIL = new DustParticleOptions(new Vector3f(0.55f, 0.85f, 0.85f), 1.2f);

    /**
     * Holds the target, the caster's position when the dash began, and the game time it began.
     */
    private record Dash(LivingEntity target, Vec3 from, long start) {}

    /**
     * Each caster has at most one dash. Starting again overwrites the entry and restarts its
     * timing.
     */
    private static final Map<LivingEntity, Dash> DASHES = new WeakHashMap<>();

    public ShukuchiSkill() {
        super("shukuchi", Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        // Mastery lowers the magicule cost from 300 to 200.
        return instance.isMastered(entity) ? 200.0 : 300.0;
    }

    /** Lookup distance the dash can lock onto, by mastery. */
    public static double range(boolean mastered) { return mastered ? 24.0 : 16.0; }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int mode, int state) {
        // The dash runs only on the server, so client-side presses do nothing here.
        if (!(entity.level() instanceof ServerLevel)) return;
        if (instance.onCoolDown(state)) return;
        boolean mastered = instance.isMastered(entity);
        LivingEntity target = lookedAt(entity, range(mastered));
        // Without a target, the energy check is never reached, and no cooldown or mastery point is
        // given.
        if (target == null || EnergyHelper.isOutOfEnergy(entity, instance, state)) return;

        start(entity, target);
        // Mastery shortens the cooldown from 6 to 4.
        instance.setCoolDown(mastered ? 4 : 6, state);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    /** Begins the translocation; the tick batch moves the caster to the target. */
    public static void start(LivingEntity entity, LivingEntity target) {
        // start itself does no checks; onPressed validates first.
        DASHES.put(entity, new Dash(target, entity.position(), entity.level().getGameTime()));
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                SoundEvents.BREEZE_JUMP, SoundSource.PLAYERS, 0.8f, 1.6f);
    }

    public static boolean dashing(LivingEntity entity) {
        return DASHES.containsKey(entity);
    }

    public static void tick(ServerLevel level) {
        if (DASHES.isEmpty()) return;
        Iterator<Map.Entry<LivingEntity, Dash>> it = DASHES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<LivingEntity, Dash> e = it.next();
            LivingEntity entity = e.getKey();
            Dash d = e.getValue();
            // Casters in another level are skipped and left for that level's own tick call.
            if (entity.level() != level) continue;
            // The +1 makes a tick in the start's own game tick count as step 1. Starting at time
            // 100, ticks at 100, 101 and 102 move to 1/4, 2/4 and 3/4 of the way, and the tick at
            // 103 lands on the goal.
            long elapsed = level.getGameTime() - d.start() + 1;
            // The limit of DASH_TICKS + 2, which is 6, drops entries that missed their arrival
            // tick.
            if (!entity.isAlive() || !d.target().isAlive()
                    || d.target().level() != level || elapsed > DASH_TICKS + 2) {
                it.remove();
                continue;
            }
            // The goal is recomputed each tick, so the dash follows a moving target, while the
            // lerp always starts from the fixed start point.
            Vec3 goal = goal(entity, d.target());
            Vec3 pos = elapsed >= DASH_TICKS ? goal : d.from().lerp(goal, elapsed / (double) DASH_TICKS);
            Vec3 prev = entity.position();
            // Face the target while moving.
            Vec3 toEye = d.target().getEyePosition().subtract(pos.add(0.0, entity.getEyeHeight(), 0.0));
            // This yaw follows Minecraft's convention, where 0 faces +Z. A target straight along
            // +X gives atan2(-1, 0), which is -90 degrees. The pitch is negated so that looking up
            // gives a negative value.
            float yaw = (float) Math.toDegrees(Math.atan2(-toEye.x, toEye.z));
            float pitch = (float) -Math.toDegrees(Math.atan2(toEye.y,
                    Math.sqrt(toEye.x * toEye.x + toEye.z * toEye.z)));
            move(entity, pos, yaw, pitch);
            // Cherry-petal trail along the travelled segment.
            for (int i = 0; i < 6; i++) {
                Vec3 p = prev.lerp(pos, i / 6.0);
                level.sendParticles(TRAIL, p.x, p.y + 1.0, p.z, 2, 0.2, 0.4, 0.2, 0.0);
                level.sendParticles(ParticleTypes.CHERRY_LEAVES, p.x, p.y + 1.0, p.z, 1, 0.3, 0.4, 0.3, 0.0);
            }
            if (elapsed >= DASH_TICKS) {
                level.sendParticles(ParticleTypes.CLOUD, pos.x, pos.y + 0.1, pos.z,
                        6, 0.3, 0.05, 0.3, 0.02);
                // Removing through the iterator ends the dash without breaking the loop over the
                // map.
                it.remove();
            }
        }
    }

    /** Lands the caster just short of the target, on its horizontal plane. */
    private static Vec3 goal(LivingEntity entity, LivingEntity target) {
        // The Y component is zeroed, so the landing spot lies at the target's height, on the side
        // the caster approaches from.
        Vec3 away = entity.position().subtract(target.position()).multiply(1.0, 0.0, 1.0);
        // When the caster is almost directly above or inside the target, the flattened reverse
        // look direction stands in for the approach side.
        if (away.lengthSqr() < 1.0E-4) {
            away = entity.getLookAngle().reverse().multiply(1.0, 0.0, 1.0);
        }
        // Half of each width plus 0.6 keeps the two boxes apart. Two entities 0.6 wide land 1.2
        // blocks from the target's centre.
        double gap = target.getBbWidth() / 2.0 + entity.getBbWidth() / 2.0 + 0.6;
        return target.position().add(away.normalize().scale(gap));
    }

    /** Moves an entity, clearing its fall distance and velocity. */
    private static void move(LivingEntity entity, Vec3 pos, float yaw, float pitch) {
        // Resetting fall distance and velocity keeps the dash from adding fall damage or carrying
        // momentum into the next tick.
        entity.fallDistance = 0.0F;
        entity.setDeltaMovement(Vec3.ZERO);
        // Players are moved through their connection so the client takes the new position. Other
        // entities are placed directly and also get their head yaw set.
        if (entity instanceof ServerPlayer player) {
            player.connection.teleport(pos.x, pos.y, pos.z, yaw, pitch);
        } else {
            entity.moveTo(pos.x, pos.y, pos.z, yaw, pitch);
            entity.setYHeadRot(yaw);
        }
    }

    /** The living entity in the caster's look line within {@code range}, line of sight required. */
    @Nullable
    public static LivingEntity lookedAt(LivingEntity entity, double range) {
        Vec3 eye = entity.getEyePosition();
        Vec3 end = eye.add(entity.getLookAngle().scale(range));
        // The search box covers the whole swept look line, widened by 1. Passing the caster as the
        // source keeps it out of the candidates, and the 0.5 grows each candidate's box so near
        // misses still hit.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(entity.level(), entity, eye, end,
                entity.getBoundingBox().expandTowards(entity.getLookAngle().scale(range)).inflate(1.0),
                e -> e instanceof LivingEntity && e.isAlive() && !e.isSpectator()
                        && entity.hasLineOfSight(e),
                0.5f);
        // The hit returned is the candidate nearest the eye. Null means nothing qualified.
        return hit != null && hit.getEntity() instanceof LivingEntity living ? living : null;
    }
}
