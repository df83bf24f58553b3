/*
 * Runs a servant mob's combat AI on the server side. Each aiStep first does skill upkeep and then
 * continues any phase already under way (dive, gaze or fort). Only when no phase is running does
 * it pick a new action, in this priority: dive, fort, gaze, then the strength skill or the chain
 * dagger. Each phase uses a tick counter where -1 means idle, and each action uses a game-time
 * field that says when it may be used again. Every branch that runs a phase returns early, so at
 * most one phase moves forward per tick. The dive spawns a mount, rides it and moves it by hand
 * until impact, and ending the dive or removing the mob dismisses the mount.
 */
package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.entity.monster.PegasusEntity;
import io.github.manasmods.tensura.registry.entity.MonsterEntityTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.medusa.BloodFortAndromedaSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.medusa.BridleOfChivalrySkill;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * Medusa, a Rider servant. Fights with Mystic Eyes of Petrification, Blood
 * Fort Andromeda, a chain dagger and, against worthy foes, a Pegasus dive
 * (Bridle of Chivalry).
 */
public class MedusaServantEntity extends ServantEntity {
    /**
     * Returned by profile() for every instance; the numeric arguments are read by ServantProfile.
     */
    public static final ServantProfile PROFILE = new ServantProfile(
            "medusa", ServantProfile.ServantClass.RIDER,
            Set.of(FateTrait.SERVANT, FateTrait.DIVINE, FateTrait.SERPENT),
            520D, 16D, 12D, 0.38D,
            2_200D, 280_000D, 130D);

    /**
     * Upper bound of the gaze counter: gaze() releases once eyesTicks reaches 60.
     */
    public static final int EYES_TICKS = 60;
    /**
     * Cooldowns are in game ticks and are added to getGameTime() to fill the matching ready field;
     * at 20 ticks per second, 600 is 30 seconds.
     */
    public static final int EYES_COOLDOWN = 600;
    public static final int FORT_COOLDOWN = 1600;
    public static final int CHAIN_COOLDOWN = 120;
    public static final int COMET_COOLDOWN = 2400;
    /**
     * Number of climbing ticks before the dive; at 0.9 blocks per tick, a climb with nothing in
     * the way gains 27 blocks.
     */
    public static final int RISE_TICKS = 30;
    /**
     * Amount checked with EnergyHelper.isOutOfEnergy before the dagger is thrown.
     */
    public static final double CHAIN_COST = 3_000D;
    public static final double COMET_COST = 115_000D;

    // -1 means "not in that phase"; >= 0 is the hold/charge tick counter.
    private int eyesTicks = -1;
    private int fortTicks = -1;
    private int cometTicks = -1;

    /**
     * Game time at which each action becomes available again; the default of 0 makes every action
     * ready from the first tick.
     */
    private long eyesReady;
    private long fortReady;
    private long chainReady;
    private long cometReady;

    /**
     * Mount of the current dive, stored by UUID and looked up in the level each tick; null when no
     * dive is active.
     */
    @Nullable
    private UUID pegasus;
    /**
     * World point the dive steers toward.
     */
    private Vec3 dive = Vec3.ZERO;

    public MedusaServantEntity(EntityType<? extends MedusaServantEntity> type, Level level) {
        super(type, level);
        // A zero drop chance keeps the head-slot blindfold from dropping on death.
        this.setDropChance(EquipmentSlot.HEAD, 0F);
    }

    @Override
    public ServantProfile profile() {
        return PROFILE;
    }

    @Override
    protected boolean feedsOnLife() {
        return true;
    }

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        super.summonedBy(summoner, war, loyaltyBonus);
        // Learn skills right away rather than waiting for the periodic check.
        this.keepSkills();
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, data);
        // Spawned instances are treated as summoned with no summoner and no war, so they run the
        // same setup.
        this.summonedBy(null, null);
        return result;
    }

    private void wearBlindfold(boolean wear) {
        EquipmentSlot slot = EquipmentSlot.HEAD;
        boolean worn = this.getItemBySlot(slot).is(Fate_tensura_addon.BREAKER_GORGON_ITEM.get());
        // Only an empty slot gets the blindfold, so another helmet is never overwritten; only the
        // blindfold itself is ever taken off.
        if (wear && !worn && this.getItemBySlot(slot).isEmpty()) {
            this.setItemSlot(slot, new ItemStack(Fate_tensura_addon.BREAKER_GORGON_ITEM.get()));
        } else if (!wear && worn) {
            this.setItemSlot(slot, ItemStack.EMPTY);
        }
    }

    /** Re-learn the rider's kit when missing. */
    private void keepSkills() {
        // Keep the blindfold on while she isn't gazing.
        if (this.eyesTicks < 0) this.wearBlindfold(true);
        // Skills she already has are left alone, so this is safe to call every 100 ticks and on
        // every summon.
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        ManasSkill[] kit = {
                PersonalFateSkill.MYSTIC_EYES_OF_PETRIFICATION.get(),
                NoblePhantasmFateSkill.BLOOD_FORT_ANDROMEDA.get(),
                this.strengthSkill(),
                IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.B).get(),
                IntrinsicFateSkill.INDEPENDENT_ACTION.get(FateClassSkillRank.C).get(),
                IntrinsicFateSkill.DIVINITY.get(FateClassSkillRank.E).get(),
                IntrinsicFateSkill.RIDING.get()
        };
        for (ManasSkill skill : kit) {
            if (skills.getSkill(skill).isEmpty()) skills.learnSkill(skill);
        }
        // Once incarnated, Monstrous Snake Transformation replaces Monstrous Strength.
        if (this.incarnated()
                && skills.getSkill(PersonalFateSkill.MONSTROUS_STRENGTH.get()).isPresent()) {
            skills.forgetSkill(PersonalFateSkill.MONSTROUS_STRENGTH.get());
        }
    }

    /**
     * Her strength skill: Monstrous Strength, or Monstrous Snake
     * Transformation once incarnated.
     */
    private ManasSkill strengthSkill() {
        // The result changes with incarnated(), so keepSkills and the melee branch of aiStep pick
        // the same skill.
        return this.incarnated()
                ? PersonalFateSkill.MONSTROUS_SNAKE_TRANSFORMATION.get()
                : PersonalFateSkill.MONSTROUS_STRENGTH.get();
    }

    @Override
    protected void becomeWhole() {
        // Restoring her whole state also restores any missing skills.
        this.keepSkills();
    }

    @Nullable
    private ManasSkillInstance skill(ManasSkill skill) {
        // Returns null when the skill is not learned; callers check for null before using it.
        return SkillAPI.getSkillsFrom(this).getSkill(skill).orElse(null);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // All AI below runs on the server only and stops for a dead mob.
        if (!(this.level() instanceof ServerLevel level) || !this.isAlive()) return;
        long now = level.getGameTime();

        // Periodic skill upkeep and the fort's tick.
        if (this.tickCount % 100 == 0) this.keepSkills();
        ManasSkillInstance fort = this.skill(NoblePhantasmFateSkill.BLOOD_FORT_ANDROMEDA.get());
        // The fort skill ticks every 20 ticks as long as it is learned, whether or not the fort is
        // currently raised.
        if (fort != null && this.tickCount % 20 == 0) {
            BloodFortAndromedaSkill.tick(fort, this, level, now);
        }

        // Drive an active Bridle dive to its impact.
        if (this.cometTicks >= 0) {
            this.comet(level);
            return;
        }

        LivingEntity target = this.getTarget();

        // Drive an open gaze or raised fort to release.
        if (this.eyesTicks >= 0) {
            this.gaze(level, target);
            return;
        }
        if (this.fortTicks >= 0) {
            this.raiseFort(level, fort);
            return;
        }
        // Sitting or losing the target blocks new actions, but phases already running above still
        // finish.
        if (target == null || !target.isAlive() || this.isOrderedToSit()) return;
        double dist = this.distanceTo(target);

        // Bridle of Chivalry: only against worthy prey, with room to rise.
        if (now >= this.cometReady && this.mp() >= COMET_COST && dist <= 48D
                && this.roomToRise(level) && this.worthy(target)) {
            this.startComet(level, target);
            return;
        }

        // Raise the fort when crowded, facing a servant or a large foe, or
        // when badly hurt.
        if (now >= this.fortReady && fort != null && !fortStanding(fort, now)
                && (this.crowded(level)
                || target instanceof ServantEntity
                || FateTraits.has(target, FateTrait.SERVANT)
                || target.getMaxHealth() >= 60F
                || this.getHealth() < this.getMaxHealth() * 0.6F)) {
            // Sets the counter to 0 so that later ticks go to raiseFort; the cooldown starts now,
            // not when the fort falls.
            fort.onPressed(this, 0, 0);
            this.fortTicks = 0;
            this.getNavigation().stop();
            this.fortReady = now + FORT_COOLDOWN;
            return;
        }

        // Petrify at her preferred stand-off.
        if (now >= this.eyesReady && dist >= 3D && dist <= 16D && this.hasLineOfSight(target)) {
            this.wearBlindfold(false); // she opens her eyes
            level.playSound(null, this.blockPosition(), SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.HOSTILE, 1F, 0.8F);
            this.eyesTicks = 0;
            this.eyesReady = now + EYES_COOLDOWN;
            return;
        }

        // Close quarters: use her strength skill; at range, throw the chain dagger.
        ManasSkillInstance strength = this.skill(this.strengthSkill());
        // Strength needs a distance under 6 and the dagger needs 6 or more, so the two never fire
        // on the same tick.
        if (strength != null && dist < 6D && !strength.onCoolDown(0)) {
            strength.onPressed(this, 0, 0);
        }
        if (now >= this.chainReady && dist >= 6D && dist <= 20D && this.hasLineOfSight(target)) {
            if (!EnergyHelper.isOutOfEnergy(this, 0D, CHAIN_COST)) {
                this.chainDagger(level, target);
            }
            // The cooldown is set even when energy was short, so she waits 120 ticks before
            // checking again.
            this.chainReady = now + CHAIN_COOLDOWN;
        }
    }

    /**
     * Whether a target is worth the Bridle of Chivalry. A free servant only
     * dives on servants or very strong foes.
     */
    private boolean worthy(LivingEntity target) {
        // For example, a 400-health non-servant with little EP fails for a free servant (under
        // 1000) but passes for a bound one (300 or more).
        boolean servant = target instanceof ServantEntity
                || FateTraits.has(target, FateTrait.SERVANT);
        double ep = TensuraStorages.getExistenceFrom(target).getEP();
        boolean mighty = target.getMaxHealth() >= 1_000F || ep >= 500_000D;
        if (this.free()) return servant || mighty;
        return servant || mighty || target.getMaxHealth() >= 300F || ep >= 100_000D
                || target instanceof Player
                || (this.getHealth() < this.getMaxHealth() * 0.4F && target.getMaxHealth() >= 100F);
    }

    /** Whether there are ten blocks of clear space above her to rise into. */
    private boolean roomToRise(ServerLevel level) {
        // Her box, stretched 10 blocks upward and widened by 0.6 on each side, must hit nothing.
        return level.noCollision(this, this.getBoundingBox()
                .expandTowards(0D, 10D, 0D).inflate(0.6D, 0D, 0.6D));
    }

    /** Two or more non-trivial hostiles within twelve blocks. */
    private boolean crowded(ServerLevel level) {
        // hostileCreature and trivial come from the superclass; two or more matches within 12
        // blocks count as crowded.
        return level.getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(12D),
                e -> e != this && e.isAlive() && hostileCreature(e) && !trivial(e)).size() >= 2;
    }

    private static boolean fortStanding(ManasSkillInstance fort, long now) {
        // A missing tag reads as an empty compound with until = 0, which counts as not standing.
        return fort.getOrCreateTag().getCompound("fate_blood_fort").getLong("until") > now;
    }

    // ─── Mystic Eyes of Petrification ────────────────────────────────────

    private void gaze(ServerLevel level, @Nullable LivingEntity target) {
        ManasSkillInstance eyes = this.skill(PersonalFateSkill.MYSTIC_EYES_OF_PETRIFICATION.get());
        // The gaze ends when the skill is gone, the target is lost or 60 ticks have passed;
        // onRelease gets the full count of held ticks.
        if (eyes == null || target == null || !target.isAlive() || this.eyesTicks >= EYES_TICKS) {
            if (eyes != null) eyes.onRelease(this, this.eyesTicks, 0, 0);
            this.eyesTicks = -1;
            // Puts the blindfold back so the head slot shows closed eyes again.
            this.wearBlindfold(true); // eyes closed again
            return;
        }
        this.getNavigation().stop();
        this.getLookControl().setLookAt(target, 90F, 90F);
        this.lookAt(target, 360F, 360F);
        // The post-increment hands the skill the current tick and then advances it, so the first
        // call gets 0.
        eyes.onHeld(this, this.eyesTicks++, 0);
    }

    // ─── Blood Fort Andromeda (cast, then hold the stance) ───────────────

    private void raiseFort(ServerLevel level, @Nullable ManasSkillInstance fort) {
        this.getNavigation().stop();
        // The fort is held for as long as onHeld returns true; a false result or a missing skill
        // releases it and sets the counter back to idle.
        if (fort == null || !fort.onHeld(this, this.fortTicks++, 0)) {
            if (fort != null) fort.onRelease(this, this.fortTicks, 0, 0);
            this.fortTicks = -1;
        }
    }

    // ─── Chain Dagger ────────────────────────────────────────────────────

    private void chainDagger(ServerLevel level, LivingEntity target) {
        Vec3 from = this.getEyePosition();
        Vec3 to = target.getEyePosition();
        Vec3 step = to.subtract(from);
        // i runs from 0 to 16 inclusive, giving 17 particles from her eyes to the target's eyes,
        // both ends included.
        for (int i = 0; i <= 16; i++) {
            Vec3 p = from.add(step.scale(i / 16D));
            level.sendParticles(ParticleTypes.CRIT, p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0.0);
        }
        target.hurt(this.damageSources().mobAttack(this), 20F);
        // Pulls the target toward her at 1.4 blocks per tick across the ground; the vertical part
        // is replaced with a fixed hop of 0.35.
        Vec3 pull = this.position().subtract(target.position()).normalize().scale(1.4D);
        target.setDeltaMovement(pull.x, 0.35D, pull.z);
        // Flags the new velocity so it is sent to clients.
        target.hurtMarked = true;
        this.swing(InteractionHand.MAIN_HAND);
        level.playSound(null, this.blockPosition(), SoundEvents.CHAIN_BREAK, SoundSource.HOSTILE, 1.5F, 0.8F);
        level.playSound(null, target.blockPosition(), SoundEvents.TRIDENT_HIT, SoundSource.HOSTILE, 1.2F, 1.2F);
    }

    // ─── Bridle of Chivalry (rise → dive → strike) ───────────────────────

    private void startComet(ServerLevel level, LivingEntity target) {
        // Not enough energy: try again later.
        if (EnergyHelper.isOutOfEnergy(this, 0D, COMET_COST)) {
            // On a failed energy check she waits 200 ticks rather than the full dive cooldown.
            this.cometReady = level.getGameTime() + 200L; // spare her the retries
            return;
        }
        PegasusEntity mount = MonsterEntityTypes.PEGASUS.get().create(level);
        // create can return null; in that case nothing is spent and no cooldown is set.
        if (mount == null) return;
        mount.moveTo(this.getX(), this.getY(), this.getZ(), this.getYRot(), 0F);
        // With no AI, the mount only moves where comet() puts it, and invulnerability keeps it
        // alive for the whole dive.
        mount.setNoAi(true);
        mount.setSaddled(true);
        mount.setInvulnerable(true);
        // Tags the mount with her UUID so other code can link it back to her.
        mount.getPersistentData().putUUID("fate_bridle_owner", this.getUUID());
        level.addFreshEntity(mount);
        this.startRiding(mount, true);
        this.pegasus = mount.getUUID();
        this.cometTicks = 0;
        this.cometReady = level.getGameTime() + COMET_COOLDOWN;
        // Aims at where the target stands now; comet() updates this point while the target is
        // alive.
        this.dive = target.position();
        level.sendParticles(BridleOfChivalrySkill.halo(), mount.getX(), mount.getY(0.5), mount.getZ(),
                40, 1D, 1D, 1D, 0.05);
        level.playSound(null, mount.blockPosition(), SoundEvents.HORSE_AMBIENT, SoundSource.HOSTILE, 1.5F, 1.2F);
        level.playSound(null, mount.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.HOSTILE, 1.5F, 1.0F);
    }

    /** The rise and dive, moved manually each tick. */
    private void comet(ServerLevel level) {
        // Looks the mount up again by UUID each tick, since it may have been unloaded or removed.
        PegasusEntity mount = this.pegasus != null && level.getEntity(this.pegasus) instanceof PegasusEntity p ? p : null;
        // End the ride if the mount is gone or she no longer rides it.
        if (mount == null || this.getVehicle() != mount) {
            this.endComet(level, mount);
            return;
        }
        // Resetting every tick keeps fall distance from building up while she rides.
        this.fallDistance = 0F;
        // Track a live quarry; holds the last known point once it is slain.
        LivingEntity live = this.getTarget();
        if (live != null && live.isAlive()) this.dive = live.position();

        Vec3 velocity;
        if (this.cometTicks < RISE_TICKS) {
            // Rise straight up.
            velocity = new Vec3(0D, 0.9D, 0D);
            level.sendParticles(BridleOfChivalrySkill.halo(), mount.getX(), mount.getY(0.5),
                    mount.getZ(), 4, 0.8D, 0.8D, 0.8D, 0.0);
        } else {
            // Only the first dive tick plays the cry and the flash.
            if (this.cometTicks == RISE_TICKS) {
                // Start of the dive.
                level.playSound(null, mount.blockPosition(), AllSounds.BELLEROPHON_CRY.get(),
                        SoundSource.HOSTILE, 3F, 1F);
                level.playSound(null, mount.blockPosition(), SoundEvents.BEACON_POWER_SELECT,
                        SoundSource.HOSTILE, 2F, 1.5F);
                level.sendParticles(ParticleTypes.FLASH, mount.getX(), mount.getY(0.5),
                        mount.getZ(), 2, 0.0, 0.0, 0.0, 0.0);
            }
            // Heads straight for the dive point at 2.6 blocks per tick.
            velocity = this.dive.subtract(mount.position()).normalize().scale(2.6D);
            level.sendParticles(BridleOfChivalrySkill.star(), mount.getX(), mount.getY(0.5),
                    mount.getZ(), 12, 0.6D, 0.6D, 0.6D, 0.02);
            level.sendParticles(BridleOfChivalrySkill.halo(), mount.getX(), mount.getY(0.5),
                    mount.getZ(), 6, 1.2D, 1.2D, 1.2D, 0.0);
        }
        Vec3 next = mount.position().add(velocity);
        // The dive strikes on hitting a block, reaching the target point, or timing out.
        AABB moved = mount.getBoundingBox().move(velocity);
        // Strictly greater than RISE_TICKS, so the first dive tick never strikes; the timeout hits
        // after 110 ticks in total.
        boolean struck = this.cometTicks > RISE_TICKS
                && (!level.noCollision(mount, moved) || next.distanceTo(this.dive) < 2.5D
                    || this.cometTicks > RISE_TICKS + 80);
        if (struck) {
            BridleOfChivalrySkill.strike(this, mount, mount.position(), level);
            this.endComet(level, mount);
            return;
        }
        // A blocked climb sets velocity to Vec3.ZERO, and the reference check below then jumps the
        // counter to RISE_TICKS, so the next tick starts the dive.
        if (this.cometTicks < RISE_TICKS && !level.noCollision(mount, moved)) {
            // No room above to climb: hold here and let the dive itself fire.
            velocity = Vec3.ZERO;
        }
        mount.setPos(mount.position().add(velocity));
        mount.setYRot((float) Math.toDegrees(Math.atan2(-velocity.x, velocity.z)));
        // Only the Vec3.ZERO constant matches here; the climb velocity is a new object, so a
        // normal climb just adds one to the counter.
        this.cometTicks = this.cometTicks < RISE_TICKS && velocity == Vec3.ZERO
                ? RISE_TICKS : this.cometTicks + 1;
    }

    private void endComet(ServerLevel level, @Nullable PegasusEntity mount) {
        // Dismounts her before the mount vanishes, and clears fall distance so the drop that
        // follows does no harm.
        this.stopRiding();
        this.fallDistance = 0F;
        if (mount != null) BridleOfChivalrySkill.vanish(mount, level);
        this.pegasus = null;
        // Setting the counter back to -1 hands control back to action selection on the next
        // aiStep.
        this.cometTicks = -1;
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // The fort collapses only on destroying removals, such as death or discard, and not on
        // unload.
        if (reason.shouldDestroy()) {
            // Collapse the fort when she is destroyed.
            BloodFortAndromedaSkill.collapse(this);
        }
        // Every removal reason, unloading included, dismisses a dive mount that is still alive.
        if (this.pegasus != null && this.level() instanceof ServerLevel level
                && level.getEntity(this.pegasus) instanceof PegasusEntity mount) {
            // Any removal dismisses Pegasus.
            BridleOfChivalrySkill.vanish(mount, level);
        }
        super.remove(reason);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        // She never takes fall damage, which also covers landings after a dive.
        return false;
    }
}
