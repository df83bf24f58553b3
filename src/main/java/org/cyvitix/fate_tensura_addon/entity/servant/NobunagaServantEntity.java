/*
 * An Archer servant mob whose server-side aiStep takes one action per tick in a fixed priority. A
 * Papiyas channel or a single shot already running goes on; otherwise she starts Papiyas, then
 * presses Three Line Formation, then begins a new held shot. Tick counters (fireTicks,
 * papiyasTicks, with -1 meaning idle) track holds in progress, and game-time deadlines gate when
 * each action may start again. keepSkills restores her skill set on summon, on becomeWhole and
 * every 100 ticks. Inside a reality marble she owns, Papiyas is pressed once she has gone ten
 * seconds without a target.
 */
package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.registry.item.TensuraToolItems;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.nobunaga.PapiyasSkill;
import org.cyvitix.fate_tensura_addon.realitymarble.RealityMarble;
import org.cyvitix.fate_tensura_addon.realitymarble.RealityMarbleManager;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * Archer servant. Fires through Three Line Formation, opens it fully against worthy foes
 * or crowds, and channels Papiyas against mighty foes.
 */
public class NobunagaServantEntity extends ServantEntity {

    public static final ServantProfile PROFILE = new ServantProfile(
            "nobunaga",
            ServantProfile.ServantClass.ARCHER,
            Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.KING),
            480, 12, 10,
            0.33,
            2000, 280_000, 120);

    /** Single shot: held for up to 60 ticks, then a cooldown. */
    public static final int FIRE_TICKS = 60;
    /**
     * fireReady is set to now + FIRE_TICKS + FIRE_COOLDOWN when a shot starts, so shot starts are
     * 180 ticks apart: a shot begun at tick 1000 allows the next at 1180.
     */
    public static final int FIRE_COOLDOWN = 120;
    /** Three Line Formation: 3-minute window. */
    public static final int WORLDS_TICKS = 20 * 60 * 3;
    /**
     * This is 12000 ticks, ten minutes at 20 ticks per second, counted from the start of a channel
     * rather than its end.
     */
    public static final int PAPIYAS_COOLDOWN = 20 * 60 * 10;
    public static final int PAPIYAS_CHANNEL = 100;
    /**
     * Only compared against mp() before pressing Three Line Formation; no mana is deducted in this
     * class.
     */
    public static final double WORLDS_COST = 50_000;
    public static final double PAPIYAS_COST = 200_000;
    /**
     * Upper bound on distance for a single shot; the lower bound of 5 blocks is written directly
     * in aiStep.
     */
    public static final double FIRE_RANGE = 48;

    /**
     * Game-time deadlines taken from level.getGameTime(). The default of zero means each action is
     * ready at once.
     */
    private long fireReady;
    private long worldsUntil;
    private long papiyasReady;
    /**
     * -1 means no quiet period is being timed; otherwise this is the game time when the first
     * check found no target.
     */
    private long quietSince = -1;
    /**
     * -1 means idle; otherwise it is the number of ticks held so far, passed to onHeld as the hold
     * time.
     */
    private int fireTicks = -1;
    private int papiyasTicks = -1;

    public NobunagaServantEntity(EntityType<? extends NobunagaServantEntity> type, Level level) {
        super(type, level);
        // A zero drop chance keeps the katana handed out at summon from dropping as loot.
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    @Override
    public ServantProfile profile() {
        return PROFILE;
    }

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(TensuraToolItems.NETHERITE_KATANA.get()));
        super.summonedBy(summoner, war, loyaltyBonus);
        // Runs after the base summon logic, so keepSkills sees whatever incarnation state that
        // logic leaves.
        keepSkills();
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType type, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, type, data);
        // Natural and command spawns go through the same setup as a summon, with no summoner and
        // no war.
        summonedBy(null, null);
        return result;
    }

    /** Learns any missing servant skills; once incarnated, Strategy gives way to her own tactic. */
    private void keepSkills() {
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        // Only one of the two strategy skills is added, chosen by whether she is incarnated right
        // now.
        ManasSkill strategy = incarnated()
                ? PersonalFateSkill.NOBUNAGA_TACTIC.get()
                : PersonalFateSkill.STRATEGY.get();
        for (var skill : new ManasSkill[]{IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.B).get(),
                IntrinsicFateSkill.INDEPENDENT_ACTION.get(FateClassSkillRank.B).get(),
                PersonalFateSkill.UNIFYING_THE_NATION_BY_FORCE.get(),
                strategy,
                NoblePhantasmFateSkill.THREE_LINE_FORMATION.get(),
                NoblePhantasmFateSkill.PAPIYAS.get(),
                IntrinsicFateSkill.CHARISMA.get(FateClassSkillRank.B_MINUS).get(),
                PersonalFateSkill.DEMON_KING.get()}) {
            // Only absent skills are learned, so instances she already has keep their state when
            // this reruns.
            if (skills.getSkill(skill).isEmpty()) skills.learnSkill(skill);
        }
        // Once incarnated, a Strategy skill learned earlier is forgotten. The reverse swap is
        // never made: if she already knows the tactic, she keeps it.
        if (incarnated() && skills.getSkill(PersonalFateSkill.STRATEGY.get()).isPresent()) {
            skills.forgetSkill(PersonalFateSkill.STRATEGY.get());
        }
    }

    @Override
    protected void becomeWhole() {
        keepSkills();
    }

    @Nullable
    private ManasSkillInstance skill(ManasSkill skill) {
        return SkillAPI.getSkillsFrom(this).getSkill(skill).orElse(null);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Client-side copies and dead entities skip all of this AI.
        if (!(this.level() instanceof ServerLevel level) || !isAlive()) return;
        long now = level.getGameTime();

        // Every 100 ticks (five seconds) she relearns any skill that has been removed.
        if (tickCount % 100 == 0) keepSkills();

        LivingEntity target = getTarget();

        // While channeling or firing, everything else waits.
        if (papiyasTicks >= 0) {
            channelPapiyas(target);
            return;
        }
        // Starting either hold returns at once, so a channel and a shot never begin in the same
        // tick and never overlap.
        if (fireTicks >= 0) {
            fire(target);
            return;
        }

        // Closes her own reality marble once no target has been seen for ten seconds.
        closeQuietMarble(level, now, target);

        // This check comes after the marble check, so the quiet timer still runs without a target.
        // Sitting blocks new attacks, but holds already running continue above.
        if (target == null || !target.isAlive() || isOrderedToSit()) return;
        double dist = distanceTo(target);

        // Papiyas: against mighty foes in range, when affordable and no marble is open
        if (now >= papiyasReady && (mp() >= PAPIYAS_COST || PapiyasSkill.free(this))
                && dist <= 20 * 0.96
                && mighty(target) && level.dimension() != RealityMarble.DIMENSION
                && RealityMarbleManager.get(level.getServer()).getByOwner(getUUID()) == null) {
            // The distance limit works out to 19.2 blocks (20 * 0.96). The cooldown starts here: a
            // channel begun at tick 5000 sets papiyasReady to 17000.
            papiyasReady = now + PAPIYAS_COOLDOWN;
            papiyasTicks = 0;
            return;
        }
        // Three Line Formation: against a worthy foe or a crowd
        if (now >= worldsUntil && mp() >= WORLDS_COST && (worthy(target) || crowded(level))) {
            // Returning even when the skill is missing means no single shot is tried in the same
            // tick.
            ManasSkillInstance formation = skill(NoblePhantasmFateSkill.THREE_LINE_FORMATION.get());
            if (formation != null) {
                formation.getSkill().onPressed(formation, this, 0, 2);
                // The lockout is WORLDS_TICKS plus 200, 3800 ticks in all: pressed at tick 1000,
                // she can press it again at tick 4800.
                worldsUntil = now + WORLDS_TICKS + 200;
            }
            return;
        }
        // Single shot: any foe in range and in sight
        if (now >= fireReady && dist >= 5 && dist <= FIRE_RANGE && hasLineOfSight(target)) {
            // Setting fireTicks to 0 hands control to fire() from the next tick on, which bypasses
            // the choices above.
            fireTicks = 0;
            fireReady = now + FIRE_TICKS + FIRE_COOLDOWN;
        }
    }

    /**
     * lookAt turns her at once and the head and body rotations are copied from the new yaw, so the
     * held skill fires along the aim without waiting for the look control to turn her.
     */
    private void aimAt(LivingEntity target) {
        this.getLookControl().setLookAt(target, 90.0F, 90.0F);
        this.lookAt(target, 360, 360);
        this.setYHeadRot(this.getYRot());
        this.setYBodyRot(this.getYRot());
    }

    /**
     * The hold continues while the skill exists, the target lives, fewer than 60 ticks have passed
     * and onHeld returns true. The post-increment passes 0, 1, 2 and so on. If onHeld returns
     * false when given 9, fireTicks is 10 when onRelease gets it.
     */
    private void fire(@Nullable LivingEntity target) {
        ManasSkillInstance formation = skill(NoblePhantasmFateSkill.THREE_LINE_FORMATION.get());
        boolean go = formation != null && target != null && target.isAlive() && fireTicks < FIRE_TICKS;
        if (go) {
            this.getNavigation().stop();
            aimAt(target);
            go = formation.getSkill().onHeld(formation, this, fireTicks++, 1);
        }
        if (!go) {
            if (formation != null) formation.getSkill().onRelease(formation, this, fireTicks, 0, 1);
            fireTicks = -1;
        }
    }

    /**
     * Clears the cooldown only; the next aiStep still checks mana, distance, target and marble
     * before starting.
     */
    public void readyPapiyas() {
        this.papiyasReady = 0;
    }

    /**
     * No tick cap applies here: the channel lasts until onHeld returns false, and it goes on
     * without a live target. If the skill is missing, the channel ends without onRelease.
     */
    private void channelPapiyas(@Nullable LivingEntity target) {
        ManasSkillInstance papiyas = skill(NoblePhantasmFateSkill.PAPIYAS.get());
        if (papiyas == null) {
            papiyasTicks = -1;
            return;
        }
        this.getNavigation().stop();
        if (target != null && target.isAlive()) aimAt(target);
        if (papiyas.getSkill().onHeld(papiyas, this, papiyasTicks++, 0)) return;
        papiyas.getSkill().onRelease(papiyas, this, papiyasTicks, 0, 0);
        papiyasTicks = -1;
    }

    /** Her marble ends when it has had no target for ten seconds. */
    private void closeQuietMarble(ServerLevel level, long now, @Nullable LivingEntity target) {
        // Checked only inside the marble dimension, every 20 ticks by tickCount.
        if (level.dimension() != RealityMarble.DIMENSION || tickCount % 20 != 0) return;
        RealityMarbleManager.Marble marble = RealityMarbleManager.get(level.getServer()).getByOwner(getUUID());
        if (marble == null) return;
        if (target != null && target.isAlive()) {
            quietSince = -1;
            return;
        }
        if (quietSince < 0) {
            quietSince = now;
            return;
        }
        // Quiet time is measured in game time. If the first targetless check is at 1000, later
        // checks at 1020 through 1180 wait and the one at 1200 presses Papiyas. A live target seen
        // in between resets the timer.
        if (now - quietSince < 200) return;
        ManasSkillInstance papiyas = skill(NoblePhantasmFateSkill.PAPIYAS.get());
        if (papiyas != null) papiyas.getSkill().onPressed(papiyas, this, 0, 0);
        quietSince = -1;
    }

    /** Servants and very strong foes. */
    private boolean mighty(LivingEntity target) {
        // Any one condition suffices: a ServantEntity, the SERVANT trait, max health of at least
        // 1000, or EP of at least 500000.
        var existence = TensuraStorages.getExistenceFrom(target);
        double ep = existence.getEP();
        return target instanceof ServantEntity
                || FateTraits.has(target, FateTrait.SERVANT)
                || target.getMaxHealth() >= 1000
                || ep >= 500_000;
    }

    /** Whether a foe is worth Three Line Formation. */
    private boolean worthy(LivingEntity target) {
        // Trivial foes are excluded first, even if they would pass as mighty. When free() is true,
        // only mighty foes qualify.
        if (trivial(target)) return false;
        if (mighty(target)) return true;
        var existence = TensuraStorages.getExistenceFrom(target);
        double ep = existence.getEP();
        return !free() && (target instanceof Player || target.getMaxHealth() >= 300 || ep >= 100_000);
    }

    /**
     * Only the two game-time deadlines are saved. fireReady, quietSince and the hold counters
     * return to their defaults after loading, so a shot or channel in progress is dropped.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putLong("PapiyasReady", papiyasReady);
        tag.putLong("WorldsUntil", worldsUntil);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        papiyasReady = tag.getLong("PapiyasReady");
        worldsUntil = tag.getLong("WorldsUntil");
    }

    /**
     * The box grows by 24 blocks on each side. Five or more living, non-trivial entities that
     * wouldHunt accepts, self excluded, count as a crowd; the current target can be one of them.
     */
    private boolean crowded(ServerLevel level) {
        List<LivingEntity> near = level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(24),
                e -> e != this && e.isAlive() && wouldHunt(e) && !trivial(e));
        return near.size() >= 5;
    }
}
