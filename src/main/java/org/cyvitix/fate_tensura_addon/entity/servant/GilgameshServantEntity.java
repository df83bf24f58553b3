/*
 * Makes a flying servant mob: each server tick aiStep refreshes its skill kit, lets levitate steer
 * it above its target or behind an airborne owner, then picks an attack by priority. An Enuma
 * Elish charge, once started, owns every tick until release through enumaTicks. Otherwise Enkidu
 * chains fire on a game-time cooldown, and Gate of Babylon runs as a volley over many ticks,
 * tracked by doorsTicks. Both tick counters use -1 for idle, and levitate and aiStep both read
 * enumaTicks, so the hover freeze and the charge stay in step.
 */
package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.gilgamesh.EaSkill;
import org.cyvitix.fate_tensura_addon.entity.enkidu.HeavenChainEntity;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * Gilgamesh, Archer. Wears the golden armour (never dropped), keeps his full
 * skill kit, hovers above his target and fights with Gate of Babylon, Enkidu
 * and Enuma Elish.
 */
public class GilgameshServantEntity extends ServantEntity {

    /**
     * Identity and base stats for this servant; the numbers go to ServantProfile in its
     * constructor's order, and profile() returns this one shared instance.
     */
    public static final ServantProfile PROFILE = new ServantProfile(
            "gilgamesh",
            ServantProfile.ServantClass.ARCHER,
            Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.KING, FateTrait.DIVINE, FateTrait.MALE,
                    FateTrait.AGE_OF_GOD),
            540.0,
            14.0, 4.0, 0.34,
            2_400.0,
            600_000.0,
            160.0);

    /** Ticks between Gate of Babylon volleys. */
    public static final int DOORS_EVERY = 80;
    /**
     * Length of one Gate of Babylon volley: doors() holds the skill for doorsTicks 1 through 60,
     * then goes back to idle.
     */
    public static final int DOORS_TICKS = 60;
    /**
     * Game ticks between Enkidu chain casts; chainsReady is set to the current game time plus this
     * each time they fire.
     */
    public static final int CHAINS_EVERY = 300;
    /** Grounded, he backs off from targets closer than this. */
    public static final double KEEP_AWAY = 6.0;
    /** Maximum range for Gate of Babylon and Enuma Elish. */
    public static final double DOORS_RANGE = 96.0;

    /**
     * Game time at which the next volley may start; it is 0 on a new instance, so the first volley
     * is ready at once.
     */
    private long doorsReady;
    /**
     * Game time at which chains may next fire; it is 0 on a new instance, like doorsReady.
     */
    private long chainsReady;
    /**
     * -1 while no volley runs, otherwise the number of ticks held so far, counted up by doors().
     */
    private int doorsTicks = -1;

    /**
     * -1 when idle, otherwise the ticks charged so far; while it is 0 or more, aiStep hands each
     * tick to enuma() and levitate holds him still.
     */
    private int enumaTicks = -1;

    /** Height he hovers above his target or the ground while fighting. */
    public static final double HOVER = 9.0;
    /** Highest he may fly above the ground. */
    public static final double CEILING = 100.0;
    /**
     * Horizontal distance kept from the target, both by the hover goal in levitate and by the
     * walking retreat in keepAway.
     */
    public static final double STAND_OFF = 8.0;
    /**
     * Largest step per tick that the flight steering in levitate may take.
     */
    public static final double FLIGHT_SPEED = 0.35;

    /**
     * A drop chance of 0 on every slot keeps the armour and the Ea item out of his loot.
     */
    public GilgameshServantEntity(EntityType<? extends GilgameshServantEntity> type, Level level) {
        super(type, level);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            this.setDropChance(slot, 0f);
        }
    }

    @Override
    public ServantProfile profile() {
        return PROFILE;
    }

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        // The armour is set before the parent summonedBy call, and sheathe empties the main hand
        // so he starts unarmed.
        this.setItemSlot(EquipmentSlot.HEAD, new ItemStack(MagusBlocks.GOLDEN_ARMOR_HELMET.get()));
        this.setItemSlot(EquipmentSlot.CHEST, new ItemStack(MagusBlocks.GOLDEN_ARMOR_CHESTPLATE.get()));
        this.setItemSlot(EquipmentSlot.LEGS, new ItemStack(MagusBlocks.GOLDEN_ARMOR_LEGGINGS.get()));
        this.setItemSlot(EquipmentSlot.FEET, new ItemStack(MagusBlocks.GOLDEN_ARMOR_BOOTS.get()));
        sheathe();

        super.summonedBy(summoner, war, loyaltyBonus);
        // Only missing skills are learned, so running this after the parent step adds nothing
        // twice.
        keepSkills();
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                                  MobSpawnType type, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, type, data);
        // Spawns that are not summons still get the armour and the kit, because this runs the
        // summon path with no summoner and no war.
        summonedBy(null, null);
        return result;
    }

    /** Learns any missing skill of his kit. */
    private void keepSkills() {
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        ManasSkill[] kit = new ManasSkill[] {
                IntrinsicFateSkill.INDEPENDENT_ACTION.get(FateClassSkillRank.A_PLUS).get(),
                IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.E).get(),
                IntrinsicFateSkill.DIVINITY.get(FateClassSkillRank.B).get(),
                PersonalFateSkill.GOLDEN_RULE_WEALTH.get(),
                PersonalFateSkill.THE_ONE_WHO_SAW_IT_ALL.get(),
                PersonalFateSkill.COLLECTOR.get(),
                NoblePhantasmFateSkill.SHA_NAQBA_IMURU.get(),
                NoblePhantasmFateSkill.GATE_OF_BABYLON.get(),
                NoblePhantasmFateSkill.KINGS_ENKIDU.get(),
                NoblePhantasmFateSkill.EA.get(),
                NoblePhantasmFateSkill.KINGS_ENUMA_ELISH.get(),
        };
        for (ManasSkill skill : kit) {
            // Learns only the entries that are absent, so the call every 100 ticks from aiStep is
            // idempotent.
            if (skills.getSkill(skill).isEmpty()) {
                skills.learnSkill(skill);
            }
        }
        // Sha Naqba Imuru is always toggled on.
        skills.getSkill(NoblePhantasmFateSkill.SHA_NAQBA_IMURU.get())
                .filter(i -> !i.isToggled())
                .ifPresent(i -> {
                    // The filter skips instances that are already on, so the instance is flagged
                    // as changed only when the toggle actually flips.
                    i.setToggled(true);
                    i.markDirty();
                });
    }

    @Override
    protected void becomeWhole() {
        // On becomeWhole the kit is checked again, and any skill missing at that point is learned.
        keepSkills();
    }

    private @Nullable ManasSkillInstance skill(ManasSkill skill) {
        // Returns null when he lacks the skill, so callers test for null instead of handling an
        // Optional.
        return SkillAPI.getSkillsFrom(this).getSkill(skill).orElse(null);
    }

    private void press(ManasSkill skill, int mode) {
        ManasSkillInstance instance = skill(skill);
        // Skips the press when the skill is missing or the given mode is on cooldown; the mode
        // picks which of the skill's modes is used.
        if (instance == null || instance.onCoolDown(mode)) {
            return;
        }
        instance.getSkill().onPressed(instance, this, 0, mode);
    }

    /** Turns look, head and body towards the target. */
    private void aimAt(LivingEntity target) {
        // The look control turns him over later ticks, while lookAt and the two rotation setters
        // snap head and body now, so a skill fired this same tick uses the new facing.
        this.getLookControl().setLookAt(target, 90f, 90f);
        this.lookAt(target, 360f, 360f);
        this.setYHeadRot(this.getYRot());
        this.setYBodyRot(this.getYRot());
    }

    private void sheathe() {
        this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Only the server side drives the AI and skills, and a dead entity stops here.
        if (!(this.level() instanceof ServerLevel level) || !this.isAlive()) {
            return;
        }
        // Every 100 ticks (5 seconds) the kit is checked again in case a skill was lost.
        if (this.tickCount % 100 == 0) {
            keepSkills();
        }

        LivingEntity target = this.getTarget();

        // Flight runs before any attack choice, even with no target, so he can follow an airborne
        // owner or fall back to gravity.
        levitate(level, target);

        // A charge in progress takes the whole tick; enuma() runs even if the target is gone, so
        // it can reset the counter and sheathe.
        if (this.enumaTicks >= 0) {
            this.enuma(target);
            return;
        }
        // Without a live target, or while sitting or riding, any running volley is cancelled.
        if (target == null || !target.isAlive() || this.isOrderedToSit() || this.isPassenger()) {
            this.doorsTicks = -1;
            return;
        }

        long now = level.getGameTime();
        double dist = this.distanceTo(target);
        boolean sees = this.hasLineOfSight(target);

        // Enuma Elish at a deserving target, or when he is badly hurt.
        ManasSkillInstance enuma = skill(NoblePhantasmFateSkill.KINGS_ENUMA_ELISH.get());
        // Needs mode 0 off cooldown, at least 400,000 from mp(), the target in sight within 96
        // blocks and not trivial, and either a deserving target or his health under 35% of max
        // (with max 200, below 70).
        if (enuma != null && !enuma.onCoolDown(0) && mp() >= 400_000 && sees && dist <= DOORS_RANGE
                && !trivial(target)
                && (deserving(target) || this.getHealth() < this.getMaxHealth() * 0.35f)) {
            // Ea goes to the main hand for the charge; the counter starts at 0, any volley is
            // dropped, and the first charge tick runs at once.
            this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(MagusBlocks.EA.get()));
            this.enumaTicks = 0;
            this.doorsTicks = -1;
            this.enuma(target);
            return;
        }

        // Enkidu chains at a non-trivial target that is not already bound.
        if (now >= this.chainsReady && sees && dist <= 48 && !trivial(target) && !bound(level, target)) {
            // Chains use a shorter 48-block range, and bound() skips a target already held by a
            // chain; chainsReady moves forward even if press finds the skill on cooldown.
            this.chainsReady = now + CHAINS_EVERY;
            aimAt(target);
            press(NoblePhantasmFateSkill.KINGS_ENKIDU.get(), 0);
        }

        // Gate of Babylon volley.
        if (this.doorsTicks < 0 && now >= this.doorsReady && sees && dist <= DOORS_RANGE) {
            // A volley starts only when none is running; doorsReady counts from the start, so a
            // 60-tick volley in an 80-tick period leaves 20 idle ticks.
            this.doorsReady = now + DOORS_EVERY;
            this.doorsTicks = 0;
        }
        // Also runs on the start tick, so the first held tick the skill sees is 1.
        if (this.doorsTicks >= 0) {
            this.doors(target);
        }

        // On the ground, back away from targets that come too close.
        if (!this.isNoGravity() && dist < KEEP_AWAY && this.tickCount % 10 == 0
                && !trivial(target)) {
            // Walking away applies only while gravity is on, that is when levitate found no goal,
            // and it is re-issued every 10 ticks.
            this.keepAway(target);
        }
    }

    private void doors(LivingEntity target) {
        ManasSkillInstance gate = skill(NoblePhantasmFateSkill.GATE_OF_BABYLON.get());
        // The counter is raised before the check and passed to onHeld in mode 1, so the skill sees
        // ticks 1 to 60; at 61, or with the skill missing, the volley ends.
        if (gate != null && ++this.doorsTicks <= DOORS_TICKS) {
            aimAt(target);
            gate.getSkill().onHeld(gate, this, this.doorsTicks, 1);
            return;
        }
        this.doorsTicks = -1;
    }

    /** Charges Enuma Elish while holding still, then releases it. */
    private void enuma(@Nullable LivingEntity target) {
        ManasSkillInstance enuma = skill(NoblePhantasmFateSkill.KINGS_ENUMA_ELISH.get());
        if (enuma != null && target != null && target.isAlive()) {
            aimAt(target);
            this.getNavigation().stop();
            // The charge lasts 40 ticks, or 20 once the skill is mastered or he is incarnated.
            int charge = !enuma.isMastered(this) && !incarnated() ? 40 : 20;
            if (++this.enumaTicks <= charge) {
                enuma.getSkill().onHeld(enuma, this, this.enumaTicks, 0);
                return;
            }
            // The hold time passed on is at least 40: a 20-tick charge releases at enumaTicks 21
            // and passes 40, while a 40-tick charge passes 41.
            enuma.getSkill().onRelease(enuma, this, Math.max(this.enumaTicks, 40), 0, 0);
            this.enumaTicks = -1;
            sheathe();
            return;
        }
        // Reached when the skill, the target or its life is gone; the charge is dropped and Ea is
        // put away without a release.
        this.enumaTicks = -1;
        sheathe();
    }

    /**
     * Flies him above his target while fighting, or behind an airborne master
     * otherwise. With nowhere to fly, gravity is restored.
     */
    private void levitate(ServerLevel level, @Nullable LivingEntity target) {
        Vec3 goal = null;
        // The same conditions that aiStep uses to decide that it has a fight.
        boolean fighting = target != null && target.isAlive() && !this.isOrderedToSit()
                && !this.isPassenger();

        // Hold still in the air while charging Enuma Elish.
        if (fighting && this.enumaTicks >= 0) {
            if (this.isNoGravity()) {
                this.setDeltaMovement(Vec3.ZERO);
            }
            return;
        }
        if (fighting) {
            // Horizontal vector from target to him; when both share x and z, +x replaces it so
            // normalize never gets a zero vector.
            Vec3 away = this.position().subtract(target.position()).multiply(1, 0, 1);
            if (away.lengthSqr() < 1.0e-4) {
                away = new Vec3(1, 0, 0);
            }
            Vec3 flat = target.position().add(away.normalize().scale(STAND_OFF));
            // The goal sits 8 blocks out from the target on that line, 9 above the higher of the
            // target's feet and the ground under him; a target at y 64 on ground 64 gives y 73.
            goal = new Vec3(flat.x, Math.max(target.getY() + HOVER, ground(level) + HOVER), flat.z);
        } else if (this.getOwner() instanceof Player master && !this.isOrderedToSit()
                && !this.isPassenger() && master.level() == level
                && (master.getAbilities().flying || master.isFallFlying()
                || (!master.onGround() && master.getY() - this.getY() > 3))
                && this.distanceTo(master) < 48) {
            // Follow an airborne master from behind.
            Vec3 behind = master.getLookAngle().multiply(-2, 0, -2);
            // Following needs the owner in the same level within 48 blocks while flying, gliding,
            // or off the ground more than 3 blocks above him; the goal is opposite the owner's
            // look, up to 2 blocks back, half a block up.
            goal = master.position().add(behind).add(0, 0.5, 0);
        }

        // With no goal, gravity is switched back on, so he falls or walks normally.
        if (goal == null) {
            if (this.isNoGravity()) {
                this.setNoGravity(false);
            }
            return;
        }

        // Flight turns off gravity, clears the fall distance and stops pathfinding, so navigation
        // does not fight the steering.
        this.setNoGravity(true);
        this.fallDistance = 0.0F;
        this.getNavigation().stop();

        // Never higher than CEILING above the ground.
        double top = ground(level) + CEILING;
        // When nothing lies below, ground() returns his own y minus CEILING, so the top equals his
        // current height: at y 80 over nothing, he cannot rise above 80.
        if (goal.y > top) {
            goal = new Vec3(goal.x, top, goal.z);
        }

        Vec3 to = goal.subtract(this.position());
        // Steer towards the goal at no more than FLIGHT_SPEED, smoothed with the current motion.
        Vec3 v = to.length() > FLIGHT_SPEED ? to.normalize().scale(FLIGHT_SPEED) : to.scale(0.5);
        // Beyond 0.35 blocks the step is capped at 0.35, and closer he takes half the gap; with
        // 30% old and 70% new motion, a start from rest toward a far goal moves 0.245 per tick.
        this.setDeltaMovement(this.getDeltaMovement().scale(0.3).add(v.scale(0.7)));
        // Marks the velocity as changed so the new motion is sent to clients.
        this.hasImpulse = true;

        // Every 6 ticks, two particles appear just under his feet while he flies.
        if (this.tickCount % 6 == 0) {
            level.sendParticles(ParticleTypes.WAX_OFF, this.getX(), this.getY() - 0.1, this.getZ(),
                    2, 0.3, 0.05, 0.3, 0.0);
        }
    }

    /**
     * Height of the first block or fluid below him, or CEILING below him if
     * nothing is hit.
     */
    private double ground(ServerLevel level) {
        // Casts a ray 104 blocks (CEILING + 4) straight down that stops at colliding blocks or any
        // fluid, with this entity as the clip context.
        var hit = level.clip(new ClipContext(this.position(),
                this.position().add(0, -(CEILING + 4), 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, this));
        return hit.getType() == HitResult.Type.MISS ? this.getY() - CEILING : hit.getLocation().y;
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        // With false, no fall damage is ever taken, which also covers landing after flight ends in
        // mid-air.
        return false;
    }

    /** Walks to STAND_OFF blocks away from the target. */
    private void keepAway(LivingEntity target) {
        // The target is 8 blocks further out from his own position along the line from the target,
        // walked at speed 1.2; on the target's exact x and z he stays put.
        Vec3 away = this.position().subtract(target.position()).multiply(1, 0, 1);
        if (away.lengthSqr() < 1.0e-4) {
            return;
        }
        Vec3 to = this.position().add(away.normalize().scale(STAND_OFF));
        this.getNavigation().moveTo(to.x, to.y, to.z, 1.2);
    }

    private static boolean isServant(LivingEntity e) {
        // A servant is a ServantEntity or any entity that carries the SERVANT trait.
        return e instanceof ServantEntity || FateTraits.has(e, FateTrait.SERVANT);
    }

    private boolean deserving(LivingEntity target) {
        // Servants always qualify; other targets need EaSkill.worthy and a max health of at least
        // 300.
        return isServant(target) || (EaSkill.worthy(target) && target.getMaxHealth() >= 300);
    }

    private boolean bound(ServerLevel level, LivingEntity target) {
        // Searches chains within 8 blocks of the target's box and matches the target by identity.
        for (HeavenChainEntity chain : level.getEntitiesOfClass(HeavenChainEntity.class,
                target.getBoundingBox().inflate(8))) {
            if (chain.target() == target) {
                return true;
            }
        }
        return false;
    }
}
