/*
 * Drives a Saber servant mob: on summon or spawn she is given her weapon and a fixed set of
 * skills, and each server tick aiStep runs her combat routine. That routine advances theater
 * channels, rechecks skills every 100 ticks and moves any lunge along. Then, against a live
 * target, it presses Stars in Heaven when mana is low, supports the master on a cooldown, raises
 * Aestus Domus Aurea when its conditions hold, or else starts a lunge. Skills are fired through
 * press, and the support and lunge cooldowns are game-time stamps kept in fields.
 */
package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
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
import org.cyvitix.fate_tensura_addon.ability.skill.unique.nero.NeroTheaterSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.territory.NeroTheaters;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * Nero Claudius, a Saber servant. In combat she supports her master with "Love to the People" or
 * "Flower of Earth", restores herself with "Stars in Heaven", closes in with a flaming lunge and
 * raises "Aestus Domus Aurea" against worthy targets or crowds.
 */
public class NeroServantEntity extends ServantEntity {

    public static final ServantProfile PROFILE = new ServantProfile(
            "nero", ServantProfile.ServantClass.SABER, Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.KING, FateTrait.ROMAN),
            480.0, 13.0, 12.0, 0.34, 2200.0, 320_000.0, 120.0);

    /**
     * Cooldowns are in game ticks and are added to level.getGameTime(); 100 ticks is five seconds
     * at the normal 20 ticks per second.
     */
    public static final int LUNGE_COOLDOWN = 100;
    public static final int SUPPORT_COOLDOWN = 200;
    public static final double LUNGE_COST = 1000.0;
    public static final float LUNGE_DAMAGE = 20f;

    /**
     * Game times at which support and lunge may next fire; both start at 0, so each is ready on
     * the first tick that has a target.
     */
    private long lungeReady, supportReady;
    /** Progress of her own lunge (-1 = idle). */
    private int lungeTicks = -1;

    /**
     * The main-hand drop chance is zeroed so her weapon is never dropped on death.
     */
    public NeroServantEntity(EntityType<? extends NeroServantEntity> type, Level level) {
        super(type, level);
        this.setDropChance(EquipmentSlot.MAINHAND, 0f);
    }

    @Override
    public ServantProfile profile() { return PROFILE; }

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        // The weapon is equipped before the superclass summon logic runs; keepSkills runs after
        // it.
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Fate_tensura_addon.AESTUS_ESTUS.get()));
        super.summonedBy(summoner, war, loyaltyBonus);
        keepSkills();
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType type, @Nullable SpawnGroupData data) {
        // A spawn that does not come through a summon is treated as one with no summoner and no
        // war, so it still gets her weapon and skills.
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, type, data);
        this.summonedBy(null, null);
        return result;
    }

    /**
     * Makes sure her skill loadout is learned; once incarnated, Aestus Domus Aurea is fully mastered.
     */
    private void keepSkills() {
        // Calling this again is harmless: a skill is learned only when missing, so an existing
        // instance and its mastery are left as they are.
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        for (ManasSkill skill : new ManasSkill[]{
                // class skills
                IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.C).get(),
                IntrinsicFateSkill.RIDING.get(),
                // personal skills
                PersonalFateSkill.MIGRAINE.get(),
                PersonalFateSkill.INVICTUS_SPIRITUS.get(),
                PersonalFateSkill.STARS_IN_HEAVEN.get(),
                PersonalFateSkill.FLOWER_OF_EARTH.get(),
                PersonalFateSkill.LOVE_TO_THE_PEOPLE.get(),
                // noble phantasm
                NoblePhantasmFateSkill.AESTUS_DOMUS_AUREA.get(),
        }) {
            if (skills.getSkill(skill).isEmpty()) skills.learnSkill(skill);
        }
        // Once incarnated, Aestus Domus Aurea is fully mastered.
        if (this.incarnated()) {
            skills.getSkill(NoblePhantasmFateSkill.AESTUS_DOMUS_AUREA.get()).ifPresent(i -> {
                if (!i.isMastered(this)) {
                    // Mastery is raised to the skill's maximum only when it is not already
                    // mastered, and the instance is marked dirty so the change is registered.
                    i.setMastery(i.getSkill().getMaxMastery());
                    i.markDirty();
                }
            });
        }
    }

    @Override
    protected void becomeWhole() {
        keepSkills(); // masters Aestus Domus Aurea now that she is incarnated
    }

    @Nullable
    private ManasSkillInstance skill(ManasSkill skill) {
        return SkillAPI.getSkillsFrom(this).getSkill(skill).orElse(null);
    }

    /** Presses and immediately releases a skill if it is learned and off cooldown. */
    private void press(ManasSkill skill) {
        // A missing skill yields null here and press simply does nothing.
        ManasSkillInstance instance = skill(skill);
        if (instance == null || instance.onCoolDown(0)) return;
        // Pressing and releasing in the same call fires the skill at once, with release given a
        // held value of 1.
        instance.getSkill().onPressed(instance, this, 0, 0);
        instance.getSkill().onRelease(instance, this, 1, 0, 0);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // All combat logic is server-side and stops once she is dead.
        if (!(this.level() instanceof ServerLevel level) || !this.isAlive()) return;

        // Theater channels are ticked before the target checks, so they keep running when she has
        // no target or is sitting.
        NeroTheaterSkill.tickChannels(this, level);

        long now = level.getGameTime();
        // Periodic recheck that learns again any of her skills that were removed.
        if (this.tickCount % 100 == 0) keepSkills();
        // A lunge already in progress is advanced even if the target checks below return early.
        if (lungeTicks >= 0) {
            lunge(level);
        }
        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive() || this.isOrderedToSit()) return;
        double dist = this.distanceTo(target);

        // Use Stars in Heaven when her mana drops below 60%.
        if (this.mp() < this.maxMp() * 0.6)
            press(PersonalFateSkill.STARS_IN_HEAVEN.get());

        // Support her master on a fixed cooldown.
        if (now >= supportReady) {
            // The cooldown is reset before support runs, so when the master is absent or out of
            // sight the next try still waits 200 ticks.
            supportReady = now + SUPPORT_COOLDOWN;
            support();
        }

        // Aestus Domus Aurea: only when none of hers is up, and only for worthy targets or crowds.
        ManasSkillInstance aestus = skill(NoblePhantasmFateSkill.AESTUS_DOMUS_AUREA.get());
        // Example: with the skill ready and a target 10 blocks away, she casts only if she owns no
        // AESTUS theater, has at least the mana NeroTheaterSkill.cost gives for a base of 200000,
        // and the target is worthy or the area is crowded.
        if (aestus != null && !aestus.onCoolDown(0) && dist <= 16.0
                && NeroTheaters.get(level).ofOwner(this.getUUID(), NeroTheaters.Kind.AESTUS) == null
                && this.mp() >= NeroTheaterSkill.cost(this, 200000.0) && (worthy(target) || crowded(level))) {
            press(NoblePhantasmFateSkill.AESTUS_DOMUS_AUREA.get());
            // Returning here keeps her from also starting a lunge on the tick she casts.
            return;
        }

        // Close the gap with a lunge.
        if (now >= lungeReady && this.onGround() && dist > 4.0 && dist <= 12.0 && this.hasLineOfSight(target)) {
            // The cooldown is used up even when the energy check fails, so a low-energy attempt
            // waits the full 100 ticks.
            lungeReady = now + LUNGE_COOLDOWN;
            if (!EnergyHelper.isOutOfEnergy(this, 0, LUNGE_COST))
                startLunge(level, target);
        }
    }

    /** Turns head and body toward the target. */
    private void aimAt(LivingEntity target) {
        // The look control is set and the yaw applied at once, and head and body are matched to
        // it, so she turns fully this tick.
        this.getLookControl().setLookAt(target, 90.0f, 90.0f);
        this.lookAt(target, 360.0f, 360.0f);
        this.setYHeadRot(this.getYRot());
        this.setYBodyRot(this.getYRot());
    }

    /** Supports a nearby, visible master: Love to the People below 40% health, otherwise Flower of Earth. */
    private void support() {
        // Support needs a living player owner within 20 blocks and in line of sight.
        if (!(this.getOwner() instanceof Player master) || !master.isAlive()
                || this.distanceTo(master) > 20f || !this.hasLineOfSight(master)) return;
        // She faces her master for the skill, then turns back to her target afterwards.
        aimAt(master);
        if (master.getHealth() < master.getMaxHealth() * 0.4f)
            press(PersonalFateSkill.LOVE_TO_THE_PEOPLE.get());
        else
            press(PersonalFateSkill.FLOWER_OF_EARTH.get());
        if (this.getTarget() != null) aimAt(this.getTarget());
    }

    /**
     * Example: with a target 9 blocks away on the ground plane, speed is min(1.6, 9/6) = 1.5 along
     * the flat direction plus 0.25 upward; at 12 blocks, 12/6 = 2 is capped at 1.6.
     */
    private void startLunge(ServerLevel level, LivingEntity target) {
        Vec3 to = target.position().subtract(this.position());
        // The lower bound avoids division by zero when the target is straight above or below.
        double flat = Math.max(Math.sqrt(to.x * to.x + to.z * to.z), 1.0E-4);
        double speed = Math.min(1.6, flat / 6.0);
        this.setDeltaMovement(to.x / flat * speed, 0.25, to.z / flat * speed);
        // hasImpulse marks the new velocity so it is sent to clients.
        this.hasImpulse = true;
        aimAt(target); // face the target while leaping in
        // Setting 0 puts lunge in charge; aiStep calls it every tick until it resets to -1.
        lungeTicks = 0;
        level.sendParticles(ParticleTypes.FLAME, this.getX(), this.getY() + 1.0, this.getZ(), 20, 0.3, 0.5, 0.3, 0.05);
        level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1.0f, 0.8f);
    }

    /**
     * One lunge tick: a living target within 3 blocks takes the hit and ends the lunge, otherwise
     * the counter moves on.
     */
    private void lunge(ServerLevel level) {
        level.sendParticles(ParticleTypes.FLAME, this.getX(), this.getY() + 1.0, this.getZ(), 4, 0.2, 0.4, 0.2, 0.01);
        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive() || this.distanceTo(target) < 3.0) {
            if (target != null && target.isAlive() && this.distanceTo(target) < 3.0) {
                this.swing(InteractionHand.MAIN_HAND);
                target.hurt(this.damageSources().mobAttack(this), LUNGE_DAMAGE);
                target.igniteForSeconds(4);
                level.sendParticles(ParticleTypes.FLAME, target.getX(), target.getY() + 1.0, target.getZ(), 30, 0.5, 0.6, 0.5, 0.08);
                level.sendParticles(ParticleTypes.SWEEP_ATTACK, target.getX(), target.getY() + 1.0, target.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
                level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.0f, 0.9f);
                lungeTicks = -1;
                return;
            }
        }
        // The counter runs from 0 until it passes 12, so a lunge that never connects ends after 13
        // ticks, also when the target is lost.
        if (++lungeTicks > 12) lungeTicks = -1;
    }

    private boolean worthy(LivingEntity target) {
        // Targets that trivial rejects never count as worthy, whatever their stats.
        if (trivial(target)) return false;
        boolean servant = target instanceof ServantEntity
                || FateTraits.has(target, FateTrait.SERVANT);
        double ep = TensuraStorages.getExistenceFrom(target).getEP();
        // Example: a non-servant with 500 max health and 450000 EP is worthy through EP alone.
        return servant || target.getMaxHealth() >= 800.0 || ep >= 400_000.0;
    }

    /**
     * Crowded means at least 4 other living, non-trivial entities she would hunt within 16 blocks
     * of her bounding box.
     */
    private boolean crowded(ServerLevel level) {
        return level.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(16.0),
                e -> e != this && e.isAlive() && this.wouldHunt(e) && !trivial(e)).size() >= 4;
    }
}
