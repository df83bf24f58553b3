/*
 * Lucky Spinning is a server-side area blessing. After the cooldown and energy checks, onPressed
 * calls spin with a heal percentage chosen by mastery, sets the cooldown, awards mastery, and
 * reports how many entities were blessed. spin heals every living ally within RADIUS, stamps a
 * ward expiry tick on each, and draws a thread spiral around them. consumeWard checks and clears
 * that ward in one step, and thread is shared with the other skills for their visuals.
 */
package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.habetrot;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.emiya.EmiyaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nobukatsu.NobukatsuAllies;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.joml.Vector3f;

/**
 * Lucky Spinning — every ally near the caster heals a share of their maximum health
 * and is warded for five minutes.
 *
 * At mastery the healed share is larger.
 */
public class LuckySpinningSkill extends EmiyaSkill {
    /**
     * Energy per cast, skipped for creative-mode players.
     */
    public static final double COST = 4_000;
    /**
     * Radius in blocks, checked against true distance and not just the bounding box.
     */
    public static final double RADIUS = 12.0;
    /**
     * The heal as a percentage of maximum health.
     */
    public static final int HEAL = 25;
    public static final int HEAL_MASTERED = 35;
    public static final int COOLDOWN = 40;
    /**
     * The ward length in seconds; spin turns it into an absolute tick by multiplying by 20.
     */
    public static final int WARD_SECONDS = 300;

    /**
     * Holds the game tick at which the ward expires, in each target's persistent data.
     */
    public static final String WARD = "fate_lucky_ward_until";

    private static final Vector3f PINK = new Vector3f(1.0f, 0.62f, 0.72f);

    public LuckySpinningSkill() {
        super("lucky_spinning", Skill.SkillType.INTRINSIC);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity livingEntity) {
        return false;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyCode, int skillMode) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        if (instance.onCoolDown(skillMode)) return;
        if (!(entity instanceof ServerPlayer p && p.getAbilities().instabuild)
                && EnergyHelper.isOutOfEnergy(entity, 0, COST)) return;

        int healPercent = instance.isMastered(entity) ? HEAL_MASTERED : HEAL;
        // The count spin returns goes straight into the chat message shown to the caster.
        int blessed = spin(level, entity, healPercent);

        instance.setCoolDown(COOLDOWN, skillMode);
        instance.addMasteryPoint(entity);
        instance.markDirty();
        message(entity, "fate_tensura_addon.skill.lucky_spinning.on", ChatFormatting.LIGHT_PURPLE, blessed);
    }

    /**
     * The spin itself: every living ally within range of the caster is healed,
     * warded and threaded. Returns how many were blessed.
     */
    public static int spin(ServerLevel level, LivingEntity owner, int healPercent) {
        int blessed = 0;
        // All targets share one expiry; for example, game time 5000 gives 5000 + 300 × 20 = 11000.
        long threadUntil = level.getGameTime() + WARD_SECONDS * 20L;
        // The inflated box is a cube, so the predicate trims it to a sphere (squared distance at
        // most 144) and keeps only living entities that NobukatsuAllies.ally accepts.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                owner.getBoundingBox().inflate(RADIUS),
                e -> e.isAlive() && e.distanceToSqr(owner) <= RADIUS * RADIUS
                        && NobukatsuAllies.ally(owner, e))) {
            // The heal uses float division; for example, 20 max health at 25% heals 5.0, and at
            // 35% heals 7.0.
            target.heal(target.getMaxHealth() * healPercent / 100.0f);
            // The expiry is overwritten, so a fresh cast resets an active ward to a full five
            // minutes.
            target.getPersistentData().putLong(WARD, threadUntil);
            thread(level, target);
            blessed++;
        }
        level.playSound(null, owner.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 1.2f, 1.4f);
        return blessed;
    }

    public static void thread(ServerLevel level, LivingEntity target) {
        // Draws 24 particles up a spiral: each step turns 0.55 radians (about two turns in all) at
        // a radius of width × 0.8 + 0.3, rising from the feet to just under the top of the
        // bounding box.
        FateColoredParticleOptions glow = new FateColoredParticleOptions((ParticleType) AllParticles.FATE_GLOW.get(), PINK, 0.35f);
        double r = target.getBbWidth() * 0.8 + 0.3;
        for (int i = 0; i < 24; i++) {
            double a = i * 0.55;
            double y = target.getY() + i * target.getBbHeight() / 24.0;
            level.sendParticles(glow, target.getX() + Math.cos(a) * r, y, target.getZ() + Math.sin(a) * r,
                    1, 0, 0, 0, 0);
        }
    }

    /**
     * Removes the ward if present. Returns whether it was still active.
     */
    public static boolean consumeWard(LivingEntity target) {
        // getLong returns 0 when the key is missing, so an entity with no ward returns false here.
        long until = target.getPersistentData().getLong(WARD);
        if (until <= 0) return false;
        // The key is removed even if the ward has already expired, so a ward can be used once at
        // most; for example, with an expiry of 11000 it returns true at tick 10999 and false at
        // tick 11000.
        target.getPersistentData().remove(WARD);
        return until > target.level().getGameTime();
    }
}
