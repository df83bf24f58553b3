/*
 * Runs a Berserker servant that equips its weapon, keeps its skill kit and fights with a roar, a
 * leap and a landing slam. Summoning or spawning gives it its gear and skills and triggers the
 * first roar. From then on aiStep refreshes the skills every 100 ticks, roars at targets within 12
 * blocks and leaps at visible targets 6 to 18 blocks away. The leap hands control to a landing
 * check that calls slam. The cooldowns are absolute game-time deadlines held in fields, and the
 * leaping and airborne fields carry the leap across ticks.
 */
package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.heracles.GodHandSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.jetbrains.annotations.Nullable;

/**
 * Heracles, a Berserker servant. He roars to slow and weaken nearby prey, leaps at targets
 * further away and slams down on landing, damaging and knocking back everything around him.
 */
public class HeraclesServantEntity extends ServantEntity {
    public static final ServantProfile PROFILE = new ServantProfile(
        "heracles",
        ServantProfile.ServantClass.BERSERKER,
        Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.DIVINE, FateTrait.AGE_OF_GOD),
        650.0, 16.0, 16.0, 0.32, 2400.0, 250000.0, 140.0);

    /** Size multiplier. */
    public static final double SCALE = 1.6;

    /** God Hand charges sealed while he is not incarnated. */
    public static final int LIVES = 3;

    /**
     * Cooldowns are in ticks because aiStep and roar add them to the level's game time to get the
     * next allowed tick.
     */
    public static final int LEAP_COOLDOWN = 120;
    public static final int ROAR_COOLDOWN = 400;
    // energy needed to leap
    public static final double LEAP_COST = 4000.0;
    // shockwave slam on landing
    public static final double SLAM_RADIUS = 4.0;
    public static final double SLAM_DAMAGE = 30.0;

    /**
     * Game-time deadlines start at 0, so both the roar and the leap are available on the first
     * eligible tick.
     */
    private long leapReady;
    private long roarReady;
    /**
     * Set by leap and cleared by slam or by the 60-tick timeout in aiStep; while it is true aiStep
     * does no targeting at all.
     */
    private boolean leaping;
    /**
     * Counts the ticks since the leap started and is reset to 0 by each leap.
     */
    private int airborne;

    public HeraclesServantEntity(EntityType<? extends HeraclesServantEntity> type, Level level) {
        super(type, level);
        // The weapon never drops on death.
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    @Override
    public ServantProfile profile() {
        return PROFILE;
    }

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        // The weapon is given on every summon and replaces whatever is in the main hand.
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Fate_tensura_addon.HERACLES_AXE_SWORD.get()));
        super.summonedBy(summoner, war, loyaltyBonus);
        // Runs after super.summonedBy so the kit and charge sealing are in place before the
        // arrival roar.
        keepSkills();
        if (this.level() instanceof ServerLevel sl) {
            roar(sl); // war-cry on arrival
        }
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType type, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, type, data);
        // Natural, spawner and command spawns get the same setup as a summon, with no summoner and
        // no war.
        summonedBy(null, null);
        return result;
    }

    /**
     * Re-grants any missing skills of his kit and seals or unseals his God Hand charges depending
     * on whether he is incarnated.
     */
    private void keepSkills() {
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        for (ManasSkill skill : new ManasSkill[]{
                PersonalFateSkill.BRAVERY.get(),
                PersonalFateSkill.MIND_EYES_FAKE.get(),
                NoblePhantasmFateSkill.GOD_HAND.get(),
                IntrinsicFateSkill.DIVINITY.get(FateClassSkillRank.A).get(),
                PersonalFateSkill.HERACLES_MAD_ENHANCEMENT.get()}) {
            // Only skills he lacks are learned, so the repeated calls from aiStep and becomeWhole
            // never learn a skill twice.
            if (skills.getSkill(skill).isEmpty()) {
                skills.learnSkill(skill);
            }
        }
        // Battle Continuation only while not incarnated and not already holding Indomitable.
        if (!this.incarnated() && skills.getSkill(PersonalFateSkill.INDOMITABLE.get()).isEmpty() &&
                skills.getSkill(PersonalFateSkill.HERACLES_BATTLE_CONTINUATION.get()).isEmpty()) {
            // Once Indomitable is held, Battle Continuation is no longer granted, even after he
            // stops being incarnated.
            skills.learnSkill(PersonalFateSkill.HERACLES_BATTLE_CONTINUATION.get());
        }
        // Incarnated: God Hand charges unsealed and Indomitable granted; otherwise charges sealed.
        if (this.incarnated()) {
            GodHandSkill.unsealCharges(this);
            if (skills.getSkill(PersonalFateSkill.INDOMITABLE.get()).isEmpty()) {
                skills.learnSkill(PersonalFateSkill.INDOMITABLE.get());
            }
        } else {
            // Runs on every refresh while he is not incarnated and passes LIVES, which is 3, each
            // time.
            GodHandSkill.sealCharges(this, LIVES);
        }
    }

    @Override
    protected void becomeWhole() {
        // Re-applies the kit right away, so a change in incarnation switches the charges without
        // waiting for the 100-tick refresh.
        keepSkills();
    }

    public void rose(int livesLeft) {
        if (!(this.level() instanceof ServerLevel sl)) return;
        // getY(1.0) is the top of his bounding box, so the totem particles burst around his head.
        sl.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, this.getX(), this.getY(1.0), this.getZ(),
                60, 0.8, 1.2, 0.8, 0.5);
        sl.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.TOTEM_USE,
                SoundSource.HOSTILE, 1.5F, 0.7F);
        // Come back swinging: roar again immediately.
        this.roarReady = 0L;
        roar(sl);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(this.level() instanceof ServerLevel sl) || !this.isAlive()) {
            return;
        }
        long now = sl.getGameTime();

        // Refreshes the kit every 100 ticks, which is every 5 seconds at 20 ticks per second.
        if (this.tickCount % 100 == 0) {
            keepSkills();
        }

        // While leaping, slam once he is back on the ground.
        if (this.leaping) {
            this.airborne++;
            // Needing more than 4 airborne ticks keeps a takeoff tick, when onGround can still be
            // true, from counting as a landing and slamming at once.
            if (this.onGround() && this.airborne > 4) {
                slam(sl);
            } else if (this.airborne > 60) {
                // Gives up after 60 ticks with no slam so he can target and leap again.
                this.leaping = false; // missed and tumbled; don't stay locked
            }
            return;
        }

        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive()) {
            return;
        }
        double dist = this.distanceTo(target);

        // The roar needs no line of sight, only the 12-block range and the cooldown.
        if (now >= this.roarReady && dist <= 12.0) {
            roar(sl);
        }

        // Leap to close the gap.
        if (now >= this.leapReady && this.onGround() && dist >= 6.0 && dist <= 18.0
                && this.hasLineOfSight(target)) {
            // The cooldown is set before the energy check, so a failed energy check still waits
            // the full 120 ticks; at tick 1000 the next try is at tick 1120.
            this.leapReady = now + LEAP_COOLDOWN;
            if (!EnergyHelper.isOutOfEnergy(this, 0.0, LEAP_COST)) {
                leap(sl, target);
            }
        }
    }

    /** War-cry: slows and weakens everything huntable in a wide area. */
    private void roar(ServerLevel sl) {
        // roar sets its own deadline, so the roars on arrival and in rose also restart the
        // 400-tick wait.
        this.roarReady = sl.getGameTime() + ROAR_COOLDOWN;
        sl.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.RAVAGER_ROAR,
                SoundSource.HOSTILE, 2.5F, 0.6F);
        for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(10.0),
                e -> e != this && wantsToHunt(e))) {
            // Amplifier 1 gives Slowness II and amplifier 0 gives Weakness I, both lasting 60
            // ticks, which is 3 seconds.
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1), this);
            e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 0), this);
        }
    }

    /** Leap toward the target with an upward arc. */
    private void leap(ServerLevel sl, LivingEntity target) {
        Vec3 to = target.position().subtract(this.position());
        double flat = Math.sqrt(to.x * to.x + to.z * to.z);
        // Horizontal speed grows with distance and is capped at 2.2; 12 blocks gives 12 / 9.5 ≈
        // 1.26, and 18 gives about 1.89, so the cap is reached only from about 20.9 blocks.
        double speed = Math.min(2.2, flat / 9.5);
        // The direction is the horizontal unit vector times speed, and the upward speed is a fixed
        // 0.95; when flat is 0 the horizontal speed is 0, which avoids dividing by zero.
        this.setDeltaMovement(flat > 0.0 ? to.x / flat * speed : 0.0, 0.95,
                flat > 0.0 ? to.z / flat * speed : 0.0);
        // Marks the new velocity so it is sent to clients.
        this.hasImpulse = true;
        this.leaping = true;
        this.airborne = 0;
        // Stops pathfinding so the navigation goal doesn't steer him away from the leap.
        this.getNavigation().stop();
        this.lookAt(target, 360.0F, 360.0F);
        sl.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.RAVAGER_ATTACK,
                SoundSource.HOSTILE, 1.5F, 0.7F);
    }

    /** Landing shockwave: damage and knock-away around the landing point. */
    private void slam(ServerLevel sl) {
        this.leaping = false;
        this.swing(InteractionHand.MAIN_HAND);
        sl.sendParticles(ParticleTypes.EXPLOSION, this.getX(), this.getY(), this.getZ(), 4, 1.5, 0.2, 1.5, 0.0);
        sl.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, this.getX(), this.getY(), this.getZ(), 20, 2.0, 0.2, 2.0, 0.02);
        sl.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 1.6F, 0.6F);
        for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(SLAM_RADIUS, 1.0, SLAM_RADIUS),
                e -> e != this && (e == this.getTarget() || wantsToHunt(e)))) {
            e.hurt(this.damageSources().mobAttack(this), (float) SLAM_DAMAGE);
            // The Y part is removed so the push points straight away on the ground plane; an
            // entity at his exact X and Z gets a zero vector from normalize and is only pushed
            // upward.
            Vec3 away = e.position().subtract(this.position()).multiply(1.0, 0.0, 1.0).normalize();
            e.push(away.x * 1.2, 0.6, away.z * 1.2);
            // Forces the knockback velocity to be sent to the client.
            e.hurtMarked = true;
        }
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        // Returning false skips all fall damage, from leaps or anything else.
        return false; // immune to fall damage from his leaps
    }
}
