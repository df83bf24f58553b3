package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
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
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * Ushiwakamaru as a Rider Servant: closes distance with Feat of the Swallow (Lightning Speed once incarnated) and
 * leaps, and fights with the modes of Wandering Tales of Shana-Oh.
 */
public class UshiwakamaruServantEntity extends ServantEntity {
    public static final ServantProfile PROFILE = new ServantProfile(
            "ushiwakamaru",
            ServantProfile.ServantClass.RIDER,
            Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.GENJI),
            450.0, 14.0, 8.0, 0.38,
            2000.0, 220_000.0,
            100.0);

    /**
     * In ticks, added to the level's game time.
     */
    public static final int LEAP_COOLDOWN = 60;
    /** Energy a leap needs; below it the leap is skipped. */
    public static final double LEAP_COST = 500.0;

    private long leapReady;
    /** Ticks until the mode 3 follow-up after mode 4; -1 when none is queued. */
    private int shivaFollowUp = -1;

    public UshiwakamaruServantEntity(EntityType<? extends UshiwakamaruServantEntity> type, Level level) {
        super(type, level);
        setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    @Override
    public ServantProfile profile() {
        return PROFILE;
    }

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Fate_tensura_addon.USUMIDORI_ITEM.get()));
        super.summonedBy(summoner, war, loyaltyBonus);
        keepSkills();
    }

    /** Natural spawns are set up as if summoned without a summoner or war. */
    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType type,
                                        @Nullable SpawnGroupData data) {
        var spawn = super.finalizeSpawn(level, difficulty, type, data);
        summonedBy(null, null);
        return spawn;
    }

    /** Feat of the Swallow before incarnation, Lightning Speed after. */
    private ManasSkill swallowSkill() {
        // The result follows incarnated() on each call, so learning and pressing switch as soon as
        // she incarnates.
        return incarnated()
                ? PersonalFateSkill.LIGHTNING_SPEED.get()
                : PersonalFateSkill.FEAT_OF_THE_SWALLOW.get();
    }

    private void keepSkills() {
        var skills = SkillAPI.getSkillsFrom(this);
        for (ManasSkill skill : new ManasSkill[] {
                IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.C).get(),
                IntrinsicFateSkill.CHARISMA.get(FateClassSkillRank.C_PLUS).get(),
                PersonalFateSkill.TENGU_ART_OF_WAR.get(),
                swallowSkill(),
                NoblePhantasmFateSkill.USUMIDORI.get(),
                NoblePhantasmFateSkill.WANDERING_TALES_OF_SHANA_OH.get()}) {
            if (skills.getSkill(skill).isEmpty()) skills.learnSkill(skill);
        }
        // Once incarnated, Lightning Speed replaces Feat of the Swallow.
        var carried = PersonalFateSkill.FEAT_OF_THE_SWALLOW.get();
        // This runs after the learn loop, so Lightning Speed is already learned when Feat of the
        // Swallow is forgotten.
        if (incarnated() && skills.getSkill(carried).isPresent()) skills.forgetSkill(carried);
    }

    @Override
    protected void becomeWhole() {
        // Re-checks the kit at this point instead of waiting for the next 100-tick check.
        keepSkills();
    }

    @Nullable
    private ManasSkillInstance skill(ManasSkill skill) {
        return SkillAPI.getSkillsFrom(this).getSkill(skill).orElse(null);
    }

    /** Fire one mode of Wandering Tales of Shana-Oh; true when it went on cooldown. */
    private boolean technique(int mode) {
        var tales = skill(NoblePhantasmFateSkill.WANDERING_TALES_OF_SHANA_OH.get());
        if (tales == null || tales.onCoolDown(mode)) return false;
        tales.getSkill().onPressed(tales, this, 0, mode);
        return tales.onCoolDown(mode);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(level() instanceof ServerLevel level) || !isAlive()) return;
        long now = level.getGameTime();
        if (tickCount % 100 == 0) keepSkills();
        // Queued follow-up after mode 4.
        if (shivaFollowUp >= 0 && --shivaFollowUp < 0) {
            technique(3);
        }
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive() || isOrderedToSit()) return;
        double dist = distanceTo(target);

        var swallow = skill(swallowSkill());
        // The dash does not return, so a technique or leap may follow on the same tick.
        if (swallow != null && dist <= 16.0 && !swallow.onCoolDown(0)) {
            swallow.getSkill().onPressed(swallow, this, 0, 0);
        }

        // Below 40% health while being hurt.
        if (getHealth() < getMaxHealth() * 0.4F && hurtTime > 0 && technique(2)) return;

        int foes = foesAround(level, 32.0);
        // Incarnated with enough mana: against a crowd or a distant worthy target.
        if (incarnated() && mp() >= 20_000.0 && (foes >= 3 || (worthy(target) && dist > 8.0)) && technique(4)) {
            // Queues mode 3 to follow this one.
            shivaFollowUp = 4;
            return;
        }
        // Two or more foes close by.
        if (foesAround(level, 10.0) >= 2 && technique(3)) return;
        // Target within 3 to 7 blocks and visible.
        if (dist >= 3.0 && dist <= 7.0 && hasLineOfSight(target)) {
            aimAt(target);
            if (technique(0)) return;
        }

        // Leap at a visible target 7 to 16 blocks away while on the ground.
        if (now >= leapReady && onGround() && dist > 7.0 && dist <= 16.0 && hasLineOfSight(target)) {
            // The cooldown is set before the energy check, so lacking energy still waits the full
            // 60 ticks before the next try.
            leapReady = now + LEAP_COOLDOWN;
            if (!EnergyHelper.isOutOfEnergy(this, 0.0, LEAP_COST)) leap(level, target);
        }
    }

    private void aimAt(LivingEntity target) {
        getLookControl().setLookAt(target, 90.0F, 90.0F);
        this.lookAt(target, 360.0F, 360.0F);
        setYHeadRot(getYRot());
        setYBodyRot(getYRot());
    }

    /** Launches her towards the target with cloud and cherry leaf particles and a flap sound. */
    private void leap(ServerLevel level, LivingEntity target) {
        Vec3 to = target.position().subtract(position());
        double flat = Math.sqrt(to.x * to.x + to.z * to.z);
        // Horizontal speed grows with the gap and caps at 1.8. At 9 blocks it is 1.0, at 16 blocks
        // about 1.78. The lift is always 0.7.
        double speed = Math.min(1.8, flat / 9.0);
        setDeltaMovement(to.x / flat * speed, 0.7, to.z / flat * speed);
        // Flags the changed velocity so that the motion is sent to clients.
        hasImpulse = true;
        aimAt(target);

        level.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.1, getZ(), 10, 0.3, 0.05, 0.3, 0.05);
        level.sendParticles(ParticleTypes.CHERRY_LEAVES, getX(), getY() + 1.0, getZ(), 8, 0.4, 0.5, 0.4, 0.0);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.PHANTOM_FLAP, SoundSource.HOSTILE, 1.0F, 1.5F);
    }

    /** Number of living, non-trivial entities within the radius that she would hunt. */
    private int foesAround(ServerLevel level, double radius) {
        // The inflated box is only a coarse search. The distanceTo check keeps entities within the
        // radius itself rather than in the box's corners.
        return level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(radius),
                e -> e != this && e.isAlive() && distanceTo(e) <= radius && wouldHunt(e) && !trivial(e)).size();
    }

    /** Servants, targets with 500+ max health or 200k+ EP; when not free, also players. */
    private boolean worthy(LivingEntity target) {
        if (trivial(target)) return false;
        boolean servant = target instanceof ServantEntity || FateTraits.has(target, FateTrait.SERVANT);
        double ep = TensuraStorages.getExistenceFrom(target).getEP();
        return servant || target.getMaxHealth() >= 500.0 || ep >= 200_000.0
                || (!free() && target instanceof Player);
    }

    /** She takes no fall damage. */
    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }
}
