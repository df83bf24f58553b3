/*
 * Elemental rune effects. shoot spawns a Tensura projectile or lightning bolt for the spell's
 * element, attributes it to the casting skill when there is one, and records it in SHOTS with its
 * caster and spell. When something reports a hit, struck looks up the entity that hit and delivers
 * the spell once per victim, and tracked answers whether an entity is in that map. spikes and
 * burst put thorns and elemental particles into the world directly. SHOTS is static and shared,
 * and clear empties it.
 */
package org.cyvitix.fate_tensura_addon.magus.rune;

import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.entity.TensuraProjectile;
import io.github.manasmods.tensura.entity.magic.lightning.LightningBolt;
import io.github.manasmods.tensura.entity.projectile.TensuraFlyingProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.FireBallProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.WaterBallProjectile;
import io.github.manasmods.tensura.entity.projectile.magic.WindTornadoProjectile;
import io.github.manasmods.tensura.particle.option.SimpleBubbleParticleOptions;
import io.github.manasmods.tensura.particle.option.SimpleGustParticleOptions;
import io.github.manasmods.tensura.registry.entity.MiscEntityTypes;
import io.github.manasmods.tensura.registry.particle.TensuraParticleTypes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.jetbrains.annotations.Nullable;

/**
 * Elemental rune effects, built on Tensura projectiles, lightning bolts and particles.
 */
public final class RuneElements {
    /**
     * struck holds the UUIDs of victims already hit, so each is hit only once per shot.
     */
    private record Shot(RuneCasting.Caster caster, RuneSpell spell, Set<UUID> struck) {
    }

    /** Entities fired by runes, keyed by entity id, with the spell they carry. */
    private static final Map<UUID, Shot> SHOTS = new HashMap<>();

    private RuneElements() {
    }

    /**
     * Fire the spell. Returns true if a projectile or bolt was launched.
     */
    public static boolean shoot(ServerLevel level, RuneCasting.Caster c, RuneSpell s, @Nullable LivingEntity target,
                                Vec3 end) {
        LivingEntity caster = c.entity();
        // A thorn spell puts 5 spikes within 1.2 blocks of the target, or of the end point when
        // there is no target, and launches nothing.
        if (s.thorns) {
            spikes(level, target != null ? target.position() : end, 1.2, 5, s.element);
            return false; // the spell is the thorns themselves
        }
            return switch (s.element) {
            case FIRE, WATER, WIND -> {
                TensuraFlyingProjectile shot = switch (s.element) {
                    case FIRE -> {
                        FireBallProjectile p = new FireBallProjectile(level, caster);
                        // The fireball's explosion radius is the spell's radius, but never below
                        // 1.
                        p.setExplosionRadius((float) Math.max(1, s.radius));
                        p.setBurnTicks(80);
                        yield p;
                    }
                    case WATER -> new WaterBallProjectile(level, caster);
                    default -> {
                        WindTornadoProjectile p = new WindTornadoProjectile(level, caster);
                        p.setBladeDamage(s.power * 0.2f);
                        yield p;
                    }
                };
                // The size grows with the spell's length: a length of 4 gives 1.2.
                shot.setSize(0.6f + 0.15f * s.length());
                // Wind deals 60% of power on the hit, on top of the 20% blade damage set above.
                // Fire and water deal full power.
                shot.setDamage(s.element == Interp.Element.WIND ? s.power * 0.6f : s.power);
                credit(shot, c);
                shot.setNoGravity(true);
                shot.setSpeed(1.6f);
                // The projectile spawns 0.8 ahead of the eyes and 0.2 below them.
                shot.setPos(caster.getEyePosition().add(caster.getLookAngle().scale(0.8)).subtract(0, 0.2, 0));
                // The shot is aimed from the eyes to the end point, not along the look direction.
                shot.shootFromRot(end.subtract(caster.getEyePosition()).normalize());
                level.addFreshEntity(shot);
                // Only entities recorded here are picked up by struck and tracked.
                track(shot, c, s);
                yield true;
            }
            case THUNDER -> {
                LightningBolt bolt = new LightningBolt(level, caster);
                // With a target, the bolt lands at the target's feet height. Otherwise it lands at
                // the end point's height.
                bolt.moveTo(end.x, target != null ? target.getY() : end.y, end.z);
                credit(bolt, c);
                bolt.setTensuraDamage(s.power);
                // The bolt's radius is at least 1.5.
                bolt.setRadius((float) Math.max(1.5, s.radius));
                level.addFreshEntity(bolt);
                track(bolt, c, s);
                yield true;
            }
            // Other elements, such as ICE, SUN or HAIL, launch nothing here and return false.
            default -> false;
        };
    }

    /**
     * Attributes a projectile or bolt to the casting skill, when the caster has one.
     */
    private static void credit(Entity e, RuneCasting.Caster c) {
        // A caster without a skill instance, or whose skill isn't a TensuraSkill, leaves the
        // entity unattributed.
        if (c.instance() == null || !(c.instance().getSkill() instanceof TensuraSkill skill)) return;
        if (e instanceof TensuraProjectile p) p.setSkill(c.entity(), c.instance(), skill, c.mode());
        else if (e instanceof LightningBolt b) b.setSkill(c.entity(), c.instance(), skill, c.mode());
    }

    private static void track(Entity e, RuneCasting.Caster c, RuneSpell s) {
        // Once there are more than 256 entries, every entry is dropped, including shots still in
        // flight. struck then does nothing for those shots.
        if (SHOTS.size() > 256) SHOTS.clear(); // keep the map from growing without bound
        SHOTS.put(e.getUUID(), new Shot(c, s, new HashSet<>()));
    }

    /**
     * Deliver the spell to whatever the projectile hit, once per victim.
     */
    public static void struck(ServerLevel level, Entity direct, LivingEntity victim) {
        Shot shot = SHOTS.get(direct.getUUID());
        // A failed add means this victim was already hit by this shot, so the repeat hit is
        // ignored.
        if (shot == null || !shot.struck.add(victim.getUUID())) return;
        RuneCasting.deliver(level, shot.caster, shot.spell, victim, 0);
    }

    /** Is this entity something a rune fired? */
    public static boolean tracked(Entity direct) {
        return SHOTS.containsKey(direct.getUUID());
    }

    /** A ring of spines up out of the ground around a point. */
    public static void spikes(ServerLevel level, Vec3 at, double spread, int count, Interp.Element element) {
        for (int i = 0; i < count; i++) {
            // Angles are evenly spaced around the circle, each with up to 0.6 radians of random
            // jitter.
            double a = Math.PI * 2 * i / count + level.random.nextDouble() * 0.6;
            // the first spine rises right at the centre
            double r = i == 0 ? 0 : spread * (0.5 + level.random.nextDouble() * 0.5);
            ThornSpikeEntity spike = new ThornSpikeEntity(AllEntities.THORN_SPIKE.get(), level);
            // The height is floored to the block level of the point.
            spike.setPos(at.x + Math.cos(a) * r, Math.floor(at.y + 0.01), at.z + Math.sin(a) * r);
            // Each spike is given zero damage, is removed after a life of 40, and its element is
            // the one passed in.
            spike.setDamage(0);
            spike.setElement(element);
            spike.setSize(0.45f);
            spike.setVisualSize(0.45f);
            spike.setHeight(0.5f + level.random.nextFloat() * 0.4f);
            // tilt them a little so they don't rise dead-straight
            spike.setYaw((level.random.nextFloat() - 0.5f) * 30);
            spike.setPitch(level.random.nextFloat() * 360);
            spike.setLife(40);
            level.addFreshEntity(spike);
        }
    }

    /**
     * Spill a rune's element out into the world around a point; the radius sets how big the effect is.
     * <p>
     * Thorns come up in addition to the element's own effect.
     */
    public static void burst(ServerLevel level, RuneSpell s, Vec3 at, double radius) {
        // The radius is clamped to at least 1, so the particle counts below never drop to zero.
        radius = Math.max(1, radius);
        // Thorns spread at most 3 blocks, and their count grows with the radius: a radius of 2.5
        // gives 4 + 2 = 6.
        if (s.thorns) spikes(level, at, Math.min(radius, 3), 4 + (int) radius, s.element);
        switch (s.element) {
            // Particle counts scale with the radius. At radius 2, fire sends 60, water 50 and ice
            // 40.
            case FIRE, SUN -> level.sendParticles(TensuraParticleTypes.RED_FIRE.get(),
                    at.x, at.y + 0.4, at.z, (int) (30 * radius), radius * 0.5, 0.5, radius * 0.5, 0.06);
            case WATER -> level.sendParticles(
                    new SimpleBubbleParticleOptions(0.3f, 0.55f, 1f, 0.9f, 1.4f),
                    at.x, at.y + 0.4, at.z, (int) (25 * radius), radius * 0.5, 0.4, radius * 0.5, 0.15);
            case THUNDER -> {
                // The bolt is visual only, with zero damage and radius, while the particles mark
                // the spot.
                LightningBolt bolt = new LightningBolt(MiscEntityTypes.LIGHTNING_BOLT.get(), level);
                bolt.moveTo(at.x, at.y, at.z);
                bolt.setVisualOnly(true);
                bolt.setTensuraDamage(0);
                bolt.setRadius(0);
                level.addFreshEntity(bolt);
                level.sendParticles(TensuraParticleTypes.LIGHTNING_SPARK.get(), at.x, at.y + 0.5, at.z, 20, radius * 0.4, 0.5, radius * 0.4, 0.1);
            }
            case WIND -> {
                // a ring rather than a sphere: a gust is something passing through you
                for (int i = 0; i < 24; i++) {
                    double a = Math.PI * 2 * i / 24;
                    // With a count of 0, sendParticles takes the offsets as a direction at speed
                    // 1. The (-sin, cos) direction is tangent to the ring, so the gust swirls
                    // around it, and each particle sits 0.08 higher than the one before, so the
                    // ring climbs 1.84 blocks.
                    level.sendParticles(new SimpleGustParticleOptions(0.85f, 1f, 0.9f, 0.7f, 1.6f),
                            at.x + Math.cos(a) * radius * 0.8, at.y + 0.3 + i * 0.08, at.z + Math.sin(a) * radius * 0.8,
                            0, -Math.sin(a) * 0.4, 0.05, Math.cos(a) * 0.4, 1);
                }
            }
            case ICE, HAIL -> level.sendParticles(TensuraParticleTypes.SNOWFLAKE.get(),
                    at.x, at.y + 0.5, at.z, (int) (20 * radius), radius * 0.5, 0.5, radius * 0.5, 0.05);
        }
    }

    /**
     * Forgets every tracked shot, so struck ignores hits from shots already in flight.
     */
    public static void clear() {
        SHOTS.clear();
    }
}
