/*
 * Runs a charged, steerable dash attack. Each tick the key is held with an Innocence Arondight or
 * Ray Horizon Lance in the main hand, onHeld records the game time in CHARGING. A release after
 * the charge time checks energy, stores a Flight under the caster's UUID and starts the cooldown.
 * tick must then be called every server tick for each player. It steers the caster, strikes foes
 * along the path once each, and ends the flight on a collision or timeout with a burst. Both maps
 * are static, so state is per UUID and shared by every instance of the skill.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.melusine;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageHelper;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.enkidu.AgeOfBabylonSkill;
import org.cyvitix.fate_tensura_addon.item.melusine.InnocenceArondightItem;
import org.cyvitix.fate_tensura_addon.item.melusine.RayHorizonLanceItem;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.joml.Vector3f;

public class NowUnknownSkill extends EmiyaSkill {

    /**
     * Energy checked on release. Players with instabuild (creative) skip the check.
     */
    public static final double COST = 60000.0;
    /**
     * Velocity in blocks per tick set on every flight tick. It is also the length of the hit box
     * swept each tick.
     */
    public static final double SPEED = 2.6;
    public static final double BURST_RADIUS = 4.0;

    /**
     * Ticks the key must be held. Mastery halves it from 24 to 12.
     */
    public static final int CHARGE = 24;
    /**
     * Ticks from release until the flight times out.
     */
    public static final int FLIGHT = 22;
    /**
     * Set on release. Mastery halves it to 60.
     */
    public static final int COOLDOWN = 120;
    /**
     * Multiplied by 20 to give a 600-tick LAKE_LIGHT effect on each struck target.
     */
    public static final int SHATTER_SECONDS = 30;

    public static final float DAMAGE = 500.0F;
    public static final float DAMAGE_MASTERED = 700.0F;
    /**
     * End-of-flight burst damage. Targets already hit during the flight take half, 125.
     */
    public static final float BURST = 250.0F;

    public static final Vector3f LAKE = new Vector3f(0.35F, 0.75F, 1.0F);
    public static final Vector3f WHITE = new Vector3f(0.9F, 0.97F, 1.0F);

    /**
     * Active dash per caster UUID. An entry exists from a successful release until death, a
     * collision or the timeout.
     */
    private static final Map<UUID, Flight> FLIGHTS = new ConcurrentHashMap<>();
    /**
     * Last game time at which each caster was charging. Release removes the entry.
     */
    private static final Map<UUID, Long> CHARGING = new ConcurrentHashMap<>();
    public static final double STEER = 0.3;

    /** Whether the caster was charging within the last two ticks. */
    public static boolean charging(LivingEntity entity) {
        Long at = CHARGING.get(entity.getUUID());
        // Example: if charging was recorded at tick 100, this returns true through tick 102 and
        // false from tick 103.
        return at != null && entity.level().getGameTime() - at <= 2;
    }

    /**
     * Per-dash state. dir is rewritten by steering, until is an absolute game time, and hit
     * collects the UUIDs already struck so the path hits each target only once.
     */
    private static final class Flight {
        Vec3 dir;
        final long until;
        final float damage;
        /**
         * Only the main hand is checked, so a weapon held in the offhand does not arm the skill.
         */
        final Set<UUID> hit = new HashSet<>();

        Flight(Vec3 dir, long until, float damage) {
            this.dir = dir;
            this.until = until;
            this.damage = damage;
        }
    }

    public NowUnknownSkill() {
        super("now_unknown", Skill.SkillType.UNIQUE);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    private static boolean armed(LivingEntity entity) {
        Item item = entity.getMainHandItem().getItem();
        return item instanceof InnocenceArondightItem || item instanceof RayHorizonLanceItem;
    }

    /** Mastered halves the charge time. */
    private static int charge(ManasSkillInstance instance, LivingEntity entity) {
        return instance.isMastered(entity) ? CHARGE / 2 : CHARGE;
    }

    public static boolean flying(LivingEntity entity) {
        return FLIGHTS.containsKey(entity.getUUID());
    }

    @Override
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (!(entity.level() instanceof ServerLevel level)) return false;
        // Holding is refused while on cooldown or mid-dash, so a new charge cannot start during a
        // flight.
        if (instance.onCoolDown(mode) || flying(entity)) return false;

        if (!armed(entity)) {
            // The unarmed message is sent only on the first held tick, not every tick.
            if (heldTicks == 0) message(entity, "fate_tensura_addon.now_unknown.unarmed", ChatFormatting.GRAY);
            return false;
        }

        // The timestamp is refreshed on every accepted tick, which keeps charging() true while the
        // key is held.
        CHARGING.put(entity.getUUID(), level.getGameTime());

        // Particles are sent on even ticks only.
        if (heldTicks % 2 == 0) {
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), LAKE, 1.6F),
                    entity.getX(), entity.getY() + 0.1, entity.getZ(), 4, 0.9, 0.05, 0.9, 0.02);
            for (int k = 0; k < 2; k++) {
                double a = entity.getRandom().nextDouble() * Math.PI * 2.0;
                // Ring radius is random between 1.5 and 2.5. With a count of 0, the offset
                // arguments act as a motion vector scaled by the speed, so each mote drifts inward
                // and slightly up toward the caster.
                double r = 1.5 + entity.getRandom().nextDouble();
                level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), WHITE, 0.5F),
                        entity.getX() + Math.cos(a) * r, entity.getY() + entity.getRandom().nextDouble() * 2.0,
                        entity.getZ() + Math.sin(a) * r, 0, -Math.cos(a), 0.1, -Math.sin(a), 0.12);
            }
        }
        if (heldTicks == 0) {
            level.playSound(null, entity.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.5F, 1.4F);
        }
        // The ready cue fires only on the exact tick equal to the charge time. Holding longer does
        // not repeat it.
        if (heldTicks == charge(instance, entity)) {
            level.playSound(null, entity.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 2.0F, 1.2F);
            message(entity, "fate_tensura_addon.now_unknown.ready", ChatFormatting.AQUA);
        }
        return true;
    }

    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        // Removed before any early return, so charging() clears even when the release launches
        // nothing.
        CHARGING.remove(entity.getUUID());
        if (!(entity.level() instanceof ServerLevel level)) return;
        // Only players are ticked through the dash, so only they can start one.
        if (instance.onCoolDown(mode) || flying(entity) || !armed(entity) || !(entity instanceof ServerPlayer)) return;

        if (heldTicks < charge(instance, entity)) {
            message(entity, "fate_tensura_addon.now_unknown.not_ready", ChatFormatting.GRAY);
            return;
        }
        // When the energy check fails, the method returns before the cooldown and mastery point
        // are applied.
        if (!(entity instanceof ServerPlayer p && p.getAbilities().instabuild)
                && EnergyHelper.isOutOfEnergy(entity, 0.0, COST)) return;

        // Direction is fixed at launch and then steered each tick.
        Vec3 dir = entity.getLookAngle().normalize();
        // Damage is chosen once at launch: 700 if mastered, otherwise 500.
        FLIGHTS.put(entity.getUUID(), new Flight(dir, level.getGameTime() + FLIGHT,
                instance.isMastered(entity) ? DAMAGE_MASTERED : DAMAGE));

        // Ring center is mid-body, 1.5 blocks behind the caster along the dash direction.
        Vec3 c = entity.position().add(0.0, entity.getBbHeight() * 0.5, 0.0).subtract(dir.scale(1.5));
        // dir × world-up gives a sideways axis. Looking almost straight up or down makes this near
        // zero, so the X axis is used in its place.
        Vec3 side = dir.cross(new Vec3(0.0, 1.0, 0.0));
        if (side.lengthSqr() < 0.0001) side = new Vec3(1.0, 0.0, 0.0);
        side = side.normalize();
        // side × dir completes a perpendicular basis, so the ring lies across the dash direction.
        Vec3 up = side.cross(dir).normalize();
        // 32 points, 11.25 degrees apart, on a circle of radius 2.2. Colors alternate, and each
        // mote moves outward along its offset.
        for (int k = 0; k < 32; k++) {
            double a = 2.0 * Math.PI * k / 32.0;
            Vec3 offset = side.scale(Math.cos(a) * 2.2).add(up.scale(Math.sin(a) * 2.2));
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), (k % 2 == 0) ? LAKE : WHITE, 1.0F),
                    c.x + offset.x, c.y + offset.y, c.z + offset.z, 0, offset.x, offset.y, offset.z, 0.08);
        }
        level.playSound(null, entity.blockPosition(), SoundEvents.TRIDENT_RIPTIDE_3.value(), SoundSource.PLAYERS, 2.5F, 1.2F);
        level.playSound(null, entity.blockPosition(), SoundEvents.FIREWORK_ROCKET_LARGE_BLAST, SoundSource.PLAYERS, 2.0F, 0.7F);
        message(entity, "fate_tensura_addon.now_unknown.fired", ChatFormatting.AQUA);

        instance.setCoolDown(instance.isMastered(entity) ? COOLDOWN / 2 : COOLDOWN, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
    }

    /**
     * Does nothing for players without a flight. For a flight to move at all, this must be called
     * once per server tick.
     */
    public static void tick(ServerPlayer player) {
        Flight f = FLIGHTS.get(player.getUUID());
        if (f == null) return;
        ServerLevel level = player.serverLevel();
        // A dead caster's flight is dropped with no burst.
        if (!player.isAlive()) {
            FLIGHTS.remove(player.getUUID());
            return;
        }
        Vec3 before = player.position();

        // Each tick dir moves 30% toward the look vector. Example: dir (1,0,0) with look (0,0,1)
        // lerps to (0.7,0,0.3), which normalizes to about (0.919,0,0.394).
        f.dir = f.dir.lerp(player.getLookAngle(), STEER).normalize();
        player.setDeltaMovement(f.dir.scale(SPEED));
        // hurtMarked makes the server send the new velocity to the client. Resetting fallDistance
        // stops fall damage from building up during the dash.
        player.hurtMarked = true;
        player.fallDistance = 0.0F;

        DamageSource source = TensuraDamageHelper.getAbilityDamageSource(TensuraDamageTypes.LIGHT_ELEMENTAL, player,
                new AbilitySlot(NoblePhantasmFateSkill.NOW_UNKNOWN.get(), 0));

        // Every foe along this tick's path is hit once per flight
        AABB path = new AABB(before, before.add(f.dir.scale(SPEED)))
                .expandTowards(0.0, player.getBbHeight(), 0.0).inflate(1.6);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, path,
                target -> target != player && AgeOfBabylonSkill.foe(player, target)
                        && !f.hit.contains(target.getUUID()))) {
            f.hit.add(e.getUUID());
            strike(level, e, source, f.damage);
        }

        // Trail of light behind the caster
        Vec3 c = player.position().add(0.0, player.getBbHeight() * 0.5, 0.0);
        for (int k = 0; k < 5; k++) {
            Vec3 b = c.subtract(f.dir.scale(2.0 + k * 0.5));
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), LAKE, 1.5F - k * 0.15F),
                    b.x, b.y, b.z, 1, 0.2, 0.2, 0.2, 0.0);
        }
        Vec3 sp = c.subtract(f.dir.scale(2.5));
        level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), WHITE, 0.5F),
                sp.x, sp.y, sp.z, 2, 0.4, 0.4, 0.4, 0.03);

        // Only a horizontal collision, or a vertical one while diving (dir.y below -0.3), ends the
        // flight early. A shallow landing or a ceiling bump keeps it going until the timeout.
        boolean wall = player.horizontalCollision || (player.verticalCollision && f.dir.y < -0.3);
        if (wall || level.getGameTime() >= f.until) {
            FLIGHTS.remove(player.getUUID());
            // The caster keeps a small drift of 0.3 blocks per tick after stopping.
            player.setDeltaMovement(f.dir.scale(0.3));
            player.hurtMarked = true;
            burst(level, player, source, f);
        }
    }

    private static void strike(ServerLevel level, LivingEntity e, DamageSource source, float damage) {
        // Clearing invulnerableTime lets a burst land right after a flight hit on the same target.
        e.invulnerableTime = 0;
        e.hurt(source, damage);
        // Amplifier 0, refreshed on every strike.
        e.addEffect(new MobEffectInstance(AllEffects.LAKE_LIGHT, SHATTER_SECONDS * 20, 0));
        level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), WHITE, 1.4F),
                e.getX(), e.getY(0.5), e.getZ(), 16, 0.4, 0.6, 0.4, 0.25);
        level.playSound(null, e.blockPosition(), SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1.5F, 0.7F);
    }

    private static void burst(ServerLevel level, ServerPlayer player, DamageSource source, Flight f) {
        // Centered one block above the caster's feet. The box gives a rough cut, and the
        // squared-distance test keeps targets strictly inside the 4-block sphere.
        Vec3 c = player.position().add(0.0, 1.0, 0.0);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, new AABB(c, c).inflate(BURST_RADIUS),
                target -> target != player && AgeOfBabylonSkill.foe(player, target)
                        && target.distanceToSqr(c) < BURST_RADIUS * BURST_RADIUS)) {
            strike(level, e, source, f.hit.contains(e.getUUID()) ? BURST * 0.5F : BURST);
        }
        // Particles bursting outward in all directions
        for (int k = 0; k < 48; k++) {
            double a = player.getRandom().nextDouble() * Math.PI * 2.0;
            // b is a latitude in [-π/2, π/2), so with the random azimuth a, each direction is a
            // unit vector pointing somewhere on the sphere. Every third mote is white.
            double b = (player.getRandom().nextDouble() - 0.5) * Math.PI;
            Vec3 d = new Vec3(Math.cos(a) * Math.cos(b), Math.sin(b), Math.sin(a) * Math.cos(b));
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), (k % 3 == 0) ? WHITE : LAKE, 1.2F),
                    c.x, c.y, c.z, 0, d.x, d.y, d.z, 0.6);
        }
        level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), WHITE, 3.0F),
                c.x, c.y, c.z, 6, 0.5, 0.5, 0.5, 0.0);
        level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 2.0F, 1.3F);
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.PLAYERS, 2.0F, 0.6F);
    }
}
