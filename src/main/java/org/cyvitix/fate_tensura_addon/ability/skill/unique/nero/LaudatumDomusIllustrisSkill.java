/*
 * Configures the Laudatum cannon Theater and turns its standing press into an attack. A press from
 * outside the built Theater checks a volley cooldown stored in the skill instance's tag and then
 * the caster's energy. It stamps the next allowed volley time, and fire traces the caster's aim
 * and sends a damaging beam from every muzzle the Theater reports. A press from inside ends the
 * Theater instead.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.nero;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.territory.NeroTheaters;
import org.joml.Vector3f;

/** Laudatum — a standing cannon Theater: each press from outside fires a volley from every
 *  muzzle at the crosshair, with a cooldown between volleys. Pressing from inside ends it. */
public class LaudatumDomusIllustrisSkill extends NeroTheaterSkill {
    public static final double COST = 500000.0;
    public static final int COOLDOWN_SECONDS = 20 * 60;
    public static final double VOLLEY_COST = 20000.0;
    public static final int VOLLEY_COOLDOWN_TICKS = 4 * 20;
    public static final float CANNON_DAMAGE = 150.0f;
    public static final double RANGE = 128.0;

    public LaudatumDomusIllustrisSkill() {
        super("laudatum_domus_illustris");
    }

    @Override
    public NeroTheaters.Kind kind() {
        return NeroTheaters.Kind.LAUDATUM;
    }

    @Override
    protected double baseCost() {
        return COST;
    }

    @Override
    public int cooldownSeconds() {
        return COOLDOWN_SECONDS;
    }

    @Override
    protected long durationTicks(ManasSkillInstance instance, LivingEntity entity) {
        return Long.MAX_VALUE / 4; // until disarmed
    }

    /**
     * Tag key for the absolute game time before which volleys are refused; a missing key reads as
     * 0, so the first volley is never held back by it.
     */
    private static final String NEXT_VOLLEY = "fate_laudatum_next_volley";

    @Override
    protected void onStandingPress(ManasSkillInstance instance, LivingEntity entity, ServerLevel level,
                                   NeroTheaters data, NeroTheaters.Theater theater) {
        if (theater.contains(entity.getX(), entity.getY(), entity.getZ(), 0.0)) {
            data.end(level, theater);
            return;
        }
        long now = level.getGameTime();
        if (instance.getOrCreateTag().getLong(NEXT_VOLLEY) > now) return; // rack cooling down
        if (EnergyHelper.isOutOfEnergy(entity, 0.0, VOLLEY_COST)) return;
        // The stamp is written only after the energy check passes, so a refused volley does not
        // start the cooldown; pressed at game time 1000, the next volley is accepted from 1080.
        instance.getOrCreateTag().putLong(NEXT_VOLLEY, now + VOLLEY_COOLDOWN_TICKS);
        fire(entity, level, theater);
    }

    /** One volley: beams from each muzzle to the crosshair point. */
    private static void fire(LivingEntity owner, ServerLevel level, NeroTheaters.Theater theater) {
        Vec3 eye = owner.getEyePosition();
        Vec3 look = owner.getLookAngle();
        Vec3 end = eye.add(look.scale(RANGE));
        // Finds the living, non-spectator, non-friendly entity hit along the 128-block aim ray,
        // searching a box swept from the caster along the look vector and padded by 1.5, with each
        // candidate's box grown by 0.5.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                level, owner, eye, end,
                owner.getBoundingBox().expandTowards(look.scale(RANGE)).inflate(1.5),
                e -> e instanceof LivingEntity l && l.isAlive() && !e.isSpectator() && !isFriend(owner, l), 0.5f);
        LivingEntity target = hit != null && hit.getEntity() instanceof LivingEntity l ? l : null;
        // With no entity hit, the beams aim at the first colliding block on the ray, or at the
        // ray's end 128 blocks out when nothing is struck.
        Vec3 point = target != null ? target.getBoundingBox().getCenter()
                : level.clip(new ClipContext(eye, end,
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, owner)).getLocation();
        // 150 base damage, or 195 with Territory Creation.
        float damage = CANNON_DAMAGE * (hasTerritoryCreation(owner) ? 1.3f : 1.0f);
        DustParticleOptions gold =
                new DustParticleOptions(new Vector3f(1.0f, 0.85f, 0.35f), 1.6f);
        for (BlockPos muzzle : theater.muzzles()) {
            Vec3 from = muzzle.getCenter();
            Vec3 d = point.subtract(from);
            double len = d.length();
            // Steps 0.8 blocks along each beam; a zero-length beam draws nothing, which also keeps
            // s / len from dividing by zero.
            for (double s = 0; s < len; s += 0.8) {
                Vec3 p = from.add(d.scale(s / len));
                level.sendParticles(gold, p.x, p.y, p.z, 1, 0.05, 0.05, 0.05, 0.0);
                if (((int) s) % 4 == 0)
                    level.sendParticles(ParticleTypes.END_ROD,
                            p.x, p.y, p.z, 1, 0.0, 0.0, 0.0, 0.0);
            }
            level.sendParticles(ParticleTypes.FLASH, from.x, from.y, from.z,
                    1, 0.0, 0.0, 0.0, 0.0);
            if (target != null) {
                // Clearing the hurt cooldown lets each muzzle's hit register, so with three
                // muzzles the target takes three separate 150-damage hits.
                target.invulnerableTime = 0;
                target.hurt(level.damageSources().indirectMagic(owner, owner), damage);
            }
            // Splash damage at 40% around the impact point.
            for (LivingEntity near : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(point, point).inflate(3.0),
                    e -> e != target && e != owner && e.isAlive() && !isFriend(owner, e))) {
                // Splash also repeats per muzzle: each muzzle deals 60, or 78 with Territory
                // Creation, to every non-friendly living entity within 3 blocks of the impact
                // point, except the target and the caster.
                near.invulnerableTime = 0;
                near.hurt(level.damageSources().indirectMagic(owner, owner), damage * 0.4f);
            }
        }
        // Impact effects, sounds and the message follow even when the Theater has no muzzles and
        // nothing was damaged.
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                point.x, point.y, point.z, 1, 0.0, 0.0, 0.0, 0.0);
        level.sendParticles(gold, point.x, point.y, point.z, 80, 1.5, 1.5, 1.5, 0.0);
        level.playSound(null, owner.getX(), owner.getY(), owner.getZ(),
                SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 2.0f, 1.4f);
        level.playSound(null, point.x, point.y, point.z,
                SoundEvents.FIREWORK_ROCKET_LARGE_BLAST, SoundSource.PLAYERS, 4.0f, 0.8f);
        message(owner, "fate_tensura_addon.skill.laudatum_domus_illustris.fired", ChatFormatting.GOLD);
    }
}
