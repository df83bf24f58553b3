/*
 * Runs a timed strike on a looked-at target when the skill key is pressed with an Azrael sword in
 * the main hand. onPressed checks the level side, cooldown, sword, target and energy in that
 * order, then strike sets the cooldown and adds a Strike to the shared static ACTIVE list. Each
 * tickAll call advances every Strike by one step through fixed phases: wind-up, slash and blink,
 * soul mist, a shrinking red sphere, then a shatter with an instant-kill roll. A kill is recorded
 * at most once per Strike and cuts the owner's cooldown to COOLDOWN_KILL.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.unique.azrael;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.azrael.AzraelDeath;
import org.cyvitix.fate_tensura_addon.azrael.AzraelHold;
import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;

/**
 * Malak al-Mawt. With the Azrael sword in hand, the caster winds up on a
 * looked-at target, blinks past it with a slash, then closes a red sphere
 * around it that finally shatters with an instant-kill roll.
 */
public class MalakAlMawtSkill extends EmiyaSkill {
    /**
     * getMagiculeCost returns this flat cost for every mode.
     */
    public static final double COST = 40000.0;
    public static final double REACH = 8.0;
    /** Instant-kill chance passed to {@link AzraelDeath#roll} when the sphere shatters. */
    public static final double DEATH = 10.0;
    /** Attack-damage multiplier of the slash. */
    public static final double MULT = 4.0;
    /** Extra damage multiplier against targets under Thirst for Death. */
    public static final double THIRST_MULT = 1.5;
    /**
     * Chosen in strike by whether the instance is mastered, and passed to setCoolDown for slot 0.
     */
    public static final int COOLDOWN = 300;
    public static final int COOLDOWN_MASTERED = 240;
    /** Cooldown set once the strike has killed its target. */
    public static final int COOLDOWN_KILL = 90;

    /**
     * Tick markers for step: ticks 0-13 wind up, 14 slashes, 15-25 show mist, 26-39 draw the
     * sphere and 40 shatters.
     */
    private static final int SLASH = 14;
    private static final int MIST = 16;
    private static final int ORB = 26;
    private static final int END = 40;

    /** Wind-up flame and soul mist. */
    private static final org.joml.Vector3f BLUE = new org.joml.Vector3f(0.25F, 0.45F, 1.0F);
    /** Slash line and the collapsing sphere. */
    private static final org.joml.Vector3f RED = new org.joml.Vector3f(0.95F, 0.1F, 0.15F);
    /** Darker accent of the sphere and its shattering. */
    private static final org.joml.Vector3f DEEP_RED = new org.joml.Vector3f(0.6F, 0.02F, 0.08F);
    /**
     * Sparse highlight drawn along the slash line.
     */
    private static final org.joml.Vector3f WHITE = new org.joml.Vector3f(1.0F, 0.9F, 0.9F);

    public MalakAlMawtSkill() {
        super("malak_al_mawt", Skill.SkillType.UNIQUE);
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return COST;
    }

    /**
     * The skill only acts on a key press and cannot be left switched on.
     */
    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Only the server side acts, and an active cooldown in slot 0 ends the press silently.
        if (!(entity.level() instanceof ServerLevel level) || instance.onCoolDown(0)) {
            return;
        }
        if (!(entity.getMainHandItem().getItem() instanceof org.cyvitix.fate_tensura_addon.item.azrael.AzraelSwordItem)) {
            message(entity, "fate_tensura_addon.skill.malak_al_mawt.no_sword", ChatFormatting.RED);
            return;
        }
        LivingEntity target = looked(entity, REACH);
        if (target == null) {
            message(entity, "fate_tensura_addon.skill.malak_al_mawt.no_target", ChatFormatting.GRAY);
            return;
        }
        // The energy check runs last, so a press without a sword or target only shows a message.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;
        strike(instance, entity, target, level);
    }

    /** The living, non-allied entity hit by the look ray within {@code reach}, or null. */
    public static LivingEntity looked(LivingEntity entity, double reach) {
        // The ray runs from the eye along the look vector for reach blocks, and the search box
        // covers that whole path plus one block.
        Vec3 eye = entity.getEyePosition();
        Vec3 end = eye.add(entity.getLookAngle().scale(reach));
        net.minecraft.world.phys.EntityHitResult hit = net.minecraft.world.entity.projectile.ProjectileUtil
                .getEntityHitResult(entity.level(), entity, eye, end,
                        entity.getBoundingBox().expandTowards(end.subtract(eye)).inflate(1.0),
                        e -> e instanceof LivingEntity l && l != entity && l.isAlive()
                                && !org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki.OniKindDemonSkill
                                        .isAlly(entity, l),
                        0.3F);
        // Blocks are not tested along the ray, only entities inside the search box.
        return hit != null && hit.getEntity() instanceof LivingEntity l ? l : null;
    }

    /** Puts the skill on cooldown, grants mastery and queues the strike. */
    public static void strike(ManasSkillInstance instance, LivingEntity entity, LivingEntity target, ServerLevel level) {
        // The cooldown is set before the Strike is queued, so a second press is stopped by
        // onCoolDown(0) while this strike runs.
        instance.setCoolDown(instance.isMastered(entity) ? COOLDOWN_MASTERED : COOLDOWN, 0);
        instance.addMasteryPoint(entity);
        instance.markDirty();
        ACTIVE.add(new Strike(instance, entity, target, level));
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                net.minecraft.sounds.SoundEvents.BELL_BLOCK,
                net.minecraft.sounds.SoundSource.PLAYERS, 2.0F, 0.45F);
    }

    /**
     * Shared by every level and owner; entries are added only by strike and removed only by
     * tickAll.
     */
    private static final List<Strike> ACTIVE = new ArrayList<>();

    private static final class Strike {
        final ManasSkillInstance instance;
        final LivingEntity owner;
        final LivingEntity target;
        final ServerLevel level;
        /**
         * Number of steps already run; step sees 0 on its first call.
         */
        int tick;
        /**
         * Guards count so the kill is recorded and the cooldown shortened only once.
         */
        boolean counted;
        /** Where the owner is held during the strike, via {@link AzraelHold}. */
        Vec3 at;

        Strike(ManasSkillInstance instance, LivingEntity owner, LivingEntity target, ServerLevel level) {
            this.instance = instance;
            this.owner = owner;
            this.target = target;
            this.level = level;
            // Starts at the owner's position when the skill is pressed; slash moves it to the
            // blink point.
            this.at = owner.position();
        }
    }

    public static void tickAll() {
        Iterator<Strike> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Strike strike = it.next();
            // A strike ends when its owner dies or changes level, or after the step at END has
            // run, when tick reaches 41.
            if (!strike.owner.isAlive() || strike.owner.level() != strike.level || strike.tick > END) {
                it.remove();
                continue;
            }
            step(strike);
            // Incremented after step, so a tick that step sets to END-1 becomes END on the next
            // call.
            strike.tick++;
        }
    }

    private static void step(Strike strike) {
        ServerLevel level = strike.level;
        LivingEntity owner = strike.owner;
        LivingEntity target = strike.target;
        int t = strike.tick;

        // Keep the owner in place for the whole strike.
        AzraelHold.hold(owner, strike.at);
        if (t == 0) {
            // Turn toward the target once at the start.
            AzraelHold.face(owner, target.position());
        }

        if (t < SLASH) {
            // Blue flame gathers around the owner, winding up.
            for (int i = 0; i < 3; i++) {
                // Three flames sit 120 degrees apart and turn 0.6 radians per tick; at t=13 the
                // radius is 1.4 - 0.65 = 0.75 and the height is 0.2 + 1.56 = 1.76 above the feet.
                double a = t * 0.6 + i * Math.PI * 2.0 / 3.0;
                double r = 1.4 - t * 0.05;
                level.sendParticles(AllParticles.BLUE_FLAME.get(), owner.getX() + Math.cos(a) * r,
                        owner.getY() + 0.2 + t * 0.12, owner.getZ() + Math.sin(a) * r, 1, 0, 0.02, 0, 0);
            }
            glow(level, BLUE, 1.3F, owner.getX(), owner.getY(1.0), owner.getZ(), 3, 0.6, 0.8);
            // True for ticks 9 to 13, the last five of the wind-up.
            if (t >= SLASH - 5) {
                // Flames and embers at the owner's feet in the last ticks of the wind-up.
                level.sendParticles(AllParticles.SOLAR_FLAME.get(), owner.getX(), owner.getY() + 0.1, owner.getZ(), 10,
                        0.6, 0.1, 0.6, 0.05);
                level.sendParticles(AllParticles.CRIMSON_EMBER.get(), owner.getX(), owner.getY() + 0.2, owner.getZ(), 6,
                        0.5, 0.2, 0.5, 0.08);
            }
            if (t == SLASH - 5) {
                level.playSound(null, owner.getX(), owner.getY(), owner.getZ(),
                        net.minecraft.sounds.SoundEvents.BLAZE_SHOOT,
                        net.minecraft.sounds.SoundSource.PLAYERS, 1.2F, 0.5F);
            }
            return;
        }

        // Target gone: count it only if it died, and skip to the end.
        if (!target.isAlive()) {
            // A target that is gone but not dying, such as one removed from the world, ends the
            // strike without a kill. Jumping to END-1 makes the next step run at END, where this
            // branch runs again, so shatter is skipped.
            if (target.isDeadOrDying()) count(strike);
            if (t < END) strike.tick = END - 1;
            return;
        }

        if (t == SLASH) {
            slash(strike);
        } else if (t < ORB) {
            // Soul mist rising around the target.
            level.sendParticles(AllParticles.SPIRIT_WISP.get(), target.getX(), target.getY(0.5), target.getZ(), 4,
                    target.getBbWidth(), target.getBbHeight() * 0.5, target.getBbWidth(), 0.02);
            glow(level, BLUE, 1.6F, target.getX(), target.getY(0.5), target.getZ(), 6, target.getBbWidth() + 0.5,
                    target.getBbHeight() * 0.6);
            if (t == SLASH + 2) {
                level.playSound(null, target.getX(), target.getY(), target.getZ(),
                        net.minecraft.sounds.SoundEvents.SOUL_ESCAPE.value(),
                        net.minecraft.sounds.SoundSource.PLAYERS, 2.0F, 0.5F);
            }
        } else if (t < END) {
            // Red sphere around the target, shrinking to 40% of its size over this phase.
            double phase = (t - ORB) / (double) (END - ORB);
            double radius = (target.getBbHeight() * 0.8 + 1.2) * (1.0 - phase * 0.6);
            net.minecraft.world.phys.AABB box = target.getBoundingBox();
            Vec3 center = box.getCenter();
            for (int i = 0; i < 40; i++) {
                // A height u uniform in [-1, 1] and a ring radius s = sqrt(1 - u*u) spread the
                // points evenly over the sphere's surface.
                double u = level.random.nextDouble() * 2 - 1;
                double th = level.random.nextDouble() * Math.PI * 2;
                double s = Math.sqrt(1 - u * u);
                // Every third point uses the darker red.
                glow(level, i % 3 == 0 ? DEEP_RED : RED, 1.4F,
                        center.x + s * Math.cos(th) * radius, center.y + u * radius, center.z + s * Math.sin(th) * radius,
                        1, 0, 0);
            }
            if (t == ORB) {
                level.playSound(null, target.getX(), target.getY(), target.getZ(),
                        net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE,
                        net.minecraft.sounds.SoundSource.PLAYERS, 1.5F, 0.4F);
            }
        } else {
            shatter(strike);
        }
    }

    /** Blinks the owner past the target and deals the slash damage, boosted by Thirst for Death. */
    private static void slash(Strike strike) {
        ServerLevel level = strike.level;
        LivingEntity owner = strike.owner;
        LivingEntity target = strike.target;

        // Blink to just beyond the target along the horizontal line, if there is room.
        Vec3 from = owner.position();
        // Only the horizontal offset is used; if the target is within 0.01 blocks horizontally,
        // the flattened look direction is used instead.
        Vec3 dir = target.position().subtract(from).multiply(1, 0, 1);
        dir = dir.lengthSqr() < 1.0E-4 ? owner.getLookAngle().multiply(1, 0, 1).normalize() : dir.normalize();
        // The blink lands past the target's centre by half its width plus 1.2, so 1.5 blocks for a
        // 0.6-wide target.
        Vec3 to = target.position().add(dir.scale(target.getBbWidth() * 0.5 + 1.2));
        // The owner moves only if his box fits at the destination; otherwise he stays and at is
        // left unchanged.
        if (level.noCollision(owner, owner.getBoundingBox().move(to.subtract(from)))) {
            owner.teleportTo(to.x, to.y, to.z);
            owner.hurtMarked = true;
            strike.at = to;
        }

        // Red slash line along the blink path.
        double len = from.distanceTo(to);
        for (double d = 0; d <= len; d += 0.3) {
            Vec3 p = from.add(dir.scale(d));
            glow(level, RED, 1.5F, p.x, p.y + 1.0, p.z, 2, 0.05, 0.25);
            // (int)(d*3) takes the values 0, 0, 1, 2, 3 for d = 0, 0.3, 0.6, 0.9, 1.2, so roughly
            // every third sample also gets a white spark.
            if ((int) (d * 3) % 3 == 0) {
                glow(level, WHITE, 0.8F, p.x, p.y + 1.0, p.z, 1, 0.0, 0.05);
            }
        }
        level.sendParticles(AllParticles.MUMYOU_SLASH.get(), target.getX(), target.getY(0.5), target.getZ(), 1, 0, 0,
                0, 0);

        net.minecraft.world.damagesource.DamageSource source = source(owner);
        boolean thirst = target.hasEffect(AllEffects.THIRST_FOR_DEATH);
        // Clears the target's hurt cooldown so the hit is not ignored after recent damage.
        target.invulnerableTime = 0;
        // With an attack damage of 10 the slash deals 40, or 60 under Thirst for Death.
        float dmg = (float) (owner.getAttributeValue(Attributes.ATTACK_DAMAGE) * MULT
                * (thirst ? THIRST_MULT : 1.0));
        // Lifts the owner's own hold, whose Bound would cancel the hit; the next step binds him again.
        owner.removeEffect(AllEffects.BOUND);
        target.hurt(source, dmg);

        level.playSound(null, target.getX(), target.getY(), target.getZ(),
                net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_SWEEP,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.8F, 0.5F);

        // Records the kill at once when the slash alone kills the target.
        if (!target.isAlive() || target.isDeadOrDying()) {
            count(strike);
        }
    }

    /** Rolls the instant kill, then breaks the sphere apart. */
    private static void shatter(Strike strike) {
        ServerLevel level = strike.level;
        LivingEntity target = strike.target;
        // The roll is made only on a living target, with DEATH as the chance.
        if (target.isAlive() && AzraelDeath.roll(strike.owner, target, DEATH)) {
            AzraelDeath.kill(target, source(strike.owner));
        }
        // Columns of red glow scattered around the target.
        Vec3 c = target.getBoundingBox().getCenter();
        for (int i = 0; i < 30; i++) {
            double x = c.x + (level.random.nextDouble() - 0.5) * 3.0;
            double z = c.z + (level.random.nextDouble() - 0.5) * 3.0;
            for (int y = 0; y < 6; y++) {
                glow(level, (y % 2 == 0) ? RED : DEEP_RED, 1.2F, x, c.y - 1.5 + y * 0.6, z, 1, 0, 0);
            }
        }
        level.sendParticles(AllParticles.STORM_DEBRIS.get(), c.x, c.y + 1.0, c.z, 30, 1.2, 1.0, 1.2, 0.05);
        level.sendParticles(AllParticles.SPEAR_FLASH.get(), c.x, c.y, c.z, 1, 0, 0, 0, 0);
        level.playSound(null, c.x, c.y, c.z, net.minecraft.sounds.SoundEvents.GLASS_BREAK,
                net.minecraft.sounds.SoundSource.PLAYERS, 2.0F, 0.5F);
        level.playSound(null, c.x, c.y, c.z, net.minecraft.sounds.SoundEvents.BELL_BLOCK,
                net.minecraft.sounds.SoundSource.PLAYERS, 2.0F, 0.35F);
        // Counts both a kill from the roll and a target that was already dying.
        if (!target.isAlive() || target.isDeadOrDying()) {
            count(strike);
        }
    }

    /** Records the kill once and shortens the owner's cooldown. */
    private static void count(Strike strike) {
        // count can be reached from the slash, the dead-target branch and shatter, but only the
        // first call acts.
        if (strike.counted) return;
        strike.counted = true;
        org.cyvitix.fate_tensura_addon.azrael.AzraelKills.addMalakKill(strike.owner, strike.target);

        // Looks up the owner's skill by its registry entry; if he has none, the kill is still
        // recorded but no cooldown changes.
        SkillAPI.getSkillsFrom(strike.owner).getSkill(NoblePhantasmFateSkill.MALAK_AL_MAWT.get())
                .ifPresent(s -> {
                    // Replaces the 300 or 240 tick cooldown set in strike.
                    s.setCoolDown(COOLDOWN_KILL, 0);
                    s.markDirty();
                });
    }

    private static net.minecraft.world.damagesource.DamageSource source(LivingEntity owner) {
        // Players get a player-attack source, and any other owner a mob-attack source.
        return owner instanceof net.minecraft.world.entity.player.Player player
                ? owner.damageSources().playerAttack(player) : owner.damageSources().mobAttack(owner);
    }

    private static void glow(ServerLevel level, org.joml.Vector3f colour, float size, double x, double y, double z,
            int count, double spread, double spreadY) {
        // Creates a new coloured soft-glow option on each call; spread applies on x and z, spreadY
        // on y, with a fixed speed of 0.01.
        FateColoredParticleOptions options = new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), colour,
                size);
        level.sendParticles(options, x, y, z, count, spread, spreadY, spread, 0.01);
    }
}
