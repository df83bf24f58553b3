/*
 * An active skill that marks the entity the caster is looking at as a scapegoat and turns mobs
 * hunting the caster onto it. A key press runs a raycast, then the energy check, and then set().
 * set() writes the goat's UUID and an expiry time into the caster's persistent data, makes the
 * goat glow and calls redirect(). redirect() and other callers resolve the goat through goat(),
 * which reads back those two keys. It returns nothing when the goat has expired, has died or is
 * the caster, so set() must run before either of them can find a goat.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiyaassassin;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Scapegoat: marks the looked-at living entity as a goat for a while; mobs
 * targeting the caster are redirected onto it.
 */
public class ScapegoatSkill extends EmiyaSkill {
    public static final double RANGE = 24.0;
    /**
     * The same magicule cost is returned for every mode.
     */
    public static final double COST = 3000;
    public static final int SECONDS = 20;
    public static final int SECONDS_MASTERED = 30;
    public static final int COOLDOWN = 60;
    /**
     * Both keys live on the caster's persistent data, not on the goat's.
     */
    private static final String GOAT = "fate_scapegoat";
    private static final String UNTIL = "fate_scapegoat_until";

    public ScapegoatSkill() {
        super("scapegoat", Skill.SkillType.INTRINSIC);
    }

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return COST;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Client-side presses and presses during cooldown return before any target search or cost.
        if (!(entity.level() instanceof ServerLevel level) || instance.onCoolDown(mode)) return;
        LivingEntity goat = lookedAt(entity, RANGE);
        // A miss only shows a message: no energy check, no cooldown and no mastery.
        if (goat == null) {
            message(entity, "fate_tensura_addon.skill.scapegoat.nothing", ChatFormatting.GRAY);
            return;
        }
        // Runs after the raycast, so pressing with nothing in view never reaches the energy check.
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;
        // Seconds become ticks, for example 30 * 20 = 600 ticks when mastered, or 400 otherwise.
        int ticks = (instance.isMastered(entity) ? SECONDS_MASTERED : SECONDS) * 20;
        // store goat and expiry, make it glow and redirect current attackers
        set(entity, goat, ticks);
        // Cooldown and mastery are applied only after a goat has been set.
        instance.setCoolDown(COOLDOWN, mode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
        level.sendParticles(MARK, goat.getX(), goat.getY(1.0), goat.getZ(), 30, 0.4, 0.6, 0.4, 0);
        level.playSound(null, goat.getX(), goat.getY(), goat.getZ(),
                SoundEvents.GOAT_SCREAMING_AMBIENT, SoundSource.PLAYERS, 0.8F, 0.8F);
        message(entity, "fate_tensura_addon.skill.scapegoat.set", ChatFormatting.DARK_RED, goat.getDisplayName());
    }

    // Expiry is checked against the game clock, not the glowing effect's duration.

    /** Marks {@code goat} for {@code ticks} without raycast, cost or cooldown. */
    public static void set(LivingEntity entity, LivingEntity goat, int ticks) {
        // Overwrites any earlier goat, so a caster has at most one at a time.
        entity.getPersistentData().putUUID(GOAT, goat.getUUID());
        // Example: game time 1000 with 400 ticks stores 1400, and goat() returns null from tick
        // 1400 onward because it compares with <=.
        entity.getPersistentData().putLong(UNTIL, entity.level().getGameTime() + ticks);
        // Glowing lasts the same number of ticks, with its particles and icon hidden.
        goat.addEffect(new MobEffectInstance(MobEffects.GLOWING, ticks, 0, false, false, false));
        // Must come after the two puts, because redirect() finds the goat through goat().
        redirect(entity);
    }

    /** The caster's current scapegoat — null once it expires or dies. */
    @Nullable
    public static LivingEntity goat(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        // Expired or missing entries return null but are left in the data.
        if (!data.hasUUID(GOAT) || data.getLong(UNTIL) <= entity.level().getGameTime()) return null;
        // The UUID lookup needs a ServerLevel, so this always returns null on the client.
        if (!(entity.level() instanceof ServerLevel level)) return null;
        UUID id = data.getUUID(GOAT);
        Entity e = level.getEntity(id);
        // Also rejects a goat equal to the caster, which set() can receive when called directly.
        return e instanceof LivingEntity living && living.isAlive() && living != entity ? living : null;
    }

    /** Every nearby mob targeting the caster is switched onto the goat. */
    public static void redirect(LivingEntity entity) {
        LivingEntity goat = goat(entity);
        if (goat == null) return;
        // Searches 32 blocks around the caster's box and skips the goat itself, so it never ends
        // up targeting itself.
        for (Mob mob : entity.level().getEntitiesOfClass(Mob.class,
                entity.getBoundingBox().inflate(32.0), m -> m.getTarget() == entity && m != goat)) {
            // This switches targets only once, at call time; mobs that target the caster
            // afterwards are not changed by this call.
            mob.setTarget(goat);
        }
    }

    /** The living entity the caster is looking at, within range. */
    @Nullable
    public static LivingEntity lookedAt(LivingEntity entity, double range) {
        Vec3 eye = entity.getEyePosition();
        // The ray runs from the eyes along the look direction for range blocks.
        Vec3 end = eye.add(entity.getLookAngle().scale(range));
        // The search box is swept along the same ray and grown by 1. Candidates must be alive,
        // non-spectator living entities, and each hit box is enlarged by 0.3.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(entity.level(), entity, eye, end,
                entity.getBoundingBox().expandTowards(entity.getLookAngle().scale(range)).inflate(1.0),
                e -> e instanceof LivingEntity && e.isAlive() && !e.isSpectator(), 0.3F);
        // Null when the ray hits no entity that passes the filter.
        return hit != null && hit.getEntity() instanceof LivingEntity living ? living : null;
    }

    /**
     * Red dust at scale 1.2, shown over the goat when it is marked.
     */
    private static final DustParticleOptions MARK = new DustParticleOptions(new Vector3f(0.6F, 0.1F, 0.1F), 1.2F);
}
