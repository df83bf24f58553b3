/*
 * A Saber servant mob. summonedBy equips Excalibur, then wrapInAir ensures her class and personal
 * skills are learned and Invisible Air is toggled on. On the server, aiStep repeats that check
 * every 100 ticks, sprints her across water, and picks at most one new attack per tick in a fixed
 * priority: noble phantasm, mana-burst dash, then Invisible Air strike. While the noble phantasm
 * channels, every other action is skipped until it is released or cancelled. Cooldowns are stored
 * as absolute game times.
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

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altria.AbstractManaBurstSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altria.LadyOfTheLakeSkill;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.unique.altria.InvisibleAirSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;
import org.jetbrains.annotations.Nullable;

/**
 * The Saber. Holds Excalibur, keeps Invisible Air toggled on, fights with her noble
 * phantasm, mana-burst dashes and Invisible Air strikes, and sprints across water.
 */
public class AltriaServantEntity extends ServantEntity {
    public static final ServantProfile PROFILE = new ServantProfile(
            "altria", ServantProfile.ServantClass.SABER,
            Set.of(FateTrait.SERVANT, FateTrait.KING, FateTrait.DRAGON,
                    FateTrait.HUMAN, FateTrait.ROUND_TABLE_KNIGHT),
            600, 18, 18, 0.33, 2500, 300_000, 150);

    /**
     * Ticks she must hold the noble phantasm before release. The cooldown after a full release is
     * 1800 ticks.
     */
    public static final int NP_CHARGE = 80;
    public static final int NP_COOLDOWN = 20 * 90;
    public static final int BURST_COOLDOWN = 100;
    public static final int AIR_COOLDOWN = 200;
    /**
     * Mana she must have before she starts a channel.
     */
    public static final double NP_RESERVE = 210_000;
    /**
     * Energy checked before a burst or an air strike. The cooldown is set even when the check
     * fails, so she retries only after it expires.
     */
    public static final double BURST_COST = 2_000;
    public static final double AIR_COST = 5_000;

    /**
     * -1 means she is not channeling. From 0 upward it counts ticks held.
     */
    private int npTicks = -1;
    /**
     * Game times at which each attack becomes usable. They start at 0, so every attack is ready at
     * spawn.
     */
    private long npReady;
    private long burstReady;
    private long airReady;

    /// Ticks left in which a mana-burst dash can still connect.
    private int dashTicks;

    public AltriaServantEntity(EntityType<? extends AltriaServantEntity> type, Level level) {
        super(type, level);
        // Excalibur is never dropped on death.
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        // Let her path across water.
        this.setPathfindingMalus(PathType.WATER, 0.0F);
        // With no extra path cost on water, her pathing treats water like land, and runOnWater
        // keeps her afloat.
        this.setPathfindingMalus(PathType.WATER_BORDER, 0.0F);
    }

    @Override
    public ServantProfile profile() {
        return PROFILE;
    }

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        // Excalibur is what she is holding.
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Fate_tensura_addon.EXCALIBUR_ITEM.get()));
        super.summonedBy(summoner, war, loyaltyBonus);
        // Learn her skills and keep Invisible Air toggled on.
        this.wrapInAir();
    }

    /**
     * Learns each skill only if it is missing. The toggle is set and marked dirty only when it was
     * off, so the periodic call from aiStep changes nothing once everything is in place.
     */
    private void wrapInAir() {
        SkillStorage skills = SkillAPI.getSkillsFrom(this);
        for (ManasSkill classSkill : new ManasSkill[]{
                IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.A).get(),
                IntrinsicFateSkill.RIDING.get(), PersonalFateSkill.ALTRIA_CHARISMA.get(),
                PersonalFateSkill.ALTRIA_INSTINCT.get()}) {
            if (skills.getSkill(classSkill).isEmpty()) skills.learnSkill(classSkill);
        }
        LadyOfTheLakeSkill lake = PersonalFateSkill.LADY_OF_THE_LAKE.get();
        if (skills.getSkill(lake).isEmpty()) skills.learnSkill(lake);

        InvisibleAirSkill air = NoblePhantasmFateSkill.INVISIBLE_AIR.get();
        if (skills.getSkill(air).isEmpty()) skills.learnSkill(air);
        skills.getSkill(air).ifPresent(instance -> {
            if (!instance.isToggled()) {
                instance.setToggled(true);
                instance.markDirty();
                skills.markDirty();
            }
        });
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType type, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, type, data);
        // A servant generated in the wild has no master.
        this.summonedBy(null, null);
        return result;
    }

    @Nullable
    private ManasSkillInstance np;

    /**
     * Created lazily as a default instance rather than read from her skill storage. It only drives
     * onHeld and onRelease in channel.
     */
    private ManasSkillInstance np() {
        if (this.np == null) {
            this.np = NoblePhantasmFateSkill.SWORD_OF_PROMISED_VICTORY.get().createDefaultInstance();
        }
        return this.np;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(this.level() instanceof ServerLevel level) || !this.isAlive()) return;
        var target = this.getTarget();
        long now = level.getGameTime();

        // Repeated every 100 ticks so a lost skill or a cleared toggle is restored.
        if (this.tickCount % 100 == 0) this.wrapInAir();
        this.runOnWater(level);

        // Returning here blocks dashes and new attacks for the whole channel.
        if (this.npTicks >= 0) {
            this.channel(level, target);
            return;
        }
        if (this.dashTicks > 0) this.dashTick(level, target);

        if (target == null || !target.isAlive() || this.isOrderedToSit()) return;
        double dist = this.distanceTo(target);

        // Requires the cooldown, at least 210000 mana, a target 8 to 48 blocks away in sight, and
        // a worthy target. Setting npTicks to 0 makes channel run from the next tick.
        if (now >= this.npReady && this.mp() >= NP_RESERVE
                && dist >= 8.0 && dist <= 48.0 && this.hasLineOfSight(target)
                && this.worthy(target)) {
            this.npTicks = 0;
            this.getNavigation().stop();
            return;
        }
        // The burst needs her on the ground with the target 5 to 14 blocks away. The return stops
        // an air strike in the same tick.
        if (now >= this.burstReady && dist >= 5.0 && dist <= 14.0 && this.onGround()) {
            if (!EnergyHelper.isOutOfEnergy(this, 0, BURST_COST)) {
                this.manaBurst(level, target);
            }
            this.burstReady = now + BURST_COOLDOWN;
            return;
        }
        if (now >= this.airReady && dist >= 4.0 && dist <= 20.0 && this.hasLineOfSight(target)) {
            if (!EnergyHelper.isOutOfEnergy(this, 0, AIR_COST)) {
                this.strikeAir(level, target);
            }
            this.airReady = now + AIR_COOLDOWN;
        }
    }

    /// Whether the target is worth releasing the noble phantasm on.
    private boolean worthy(LivingEntity target) {
        boolean servant = target instanceof ServantEntity || FateTraits.has(target, FateTrait.SERVANT);
        double ep = TensuraStorages.getExistenceFrom(target).getEP();
        boolean mighty = target.getMaxHealth() >= 1000 || ep >= 500_000;
        if (this.free()) return servant || mighty; // keeps her trump card for worthy foes
        boolean strong = target.getMaxHealth() >= 300 || ep >= 100_000;
        boolean desperate = this.getHealth() < this.getMaxHealth() * 0.4F && target.getMaxHealth() >= 100;
        return servant || mighty || strong || desperate || target instanceof Player;
    }

    /// Sprints while moving over or through water, and pushes up out of it.
    private void runOnWater(ServerLevel level) {
        // Sprinting stops while she is channeling or sitting.
        if (this.npTicks >= 0 || this.isOrderedToSit()) {
            if (this.isSprinting()) this.setSprinting(false);
            return;
        }
        BlockPos feet = this.blockPosition();
        Vec3 ahead = this.position().add(this.getDeltaMovement().multiply(4.0, 0.0, 4.0));
        boolean water = this.isInWater()
                || level.getFluidState(feet.below()).is(FluidTags.WATER)
                || level.getFluidState(feet).is(FluidTags.WATER)
                || level.getFluidState(BlockPos.containing(ahead).below()).is(FluidTags.WATER);
        boolean moving = !this.getNavigation().isDone() || this.getDeltaMovement().horizontalDistanceSqr() > 1.0E-3;
        boolean run = water && moving;
        if (run != this.isSprinting()) this.setSprinting(run);
        if (this.isInWater() && run) {
            this.setDeltaMovement(this.getDeltaMovement().add(0.0, 0.08, 0.0));
        }
    }

    /**
     * Each tick she faces the target and calls onHeld with the current count. If it returns true
     * and the target lives, she releases at 80 ticks with a 1800-tick cooldown. Otherwise the
     * channel is cancelled with a zero-charge release and a 200-tick retry.
     */
    private void channel(ServerLevel level, @Nullable net.minecraft.world.entity.LivingEntity target) {
        this.getNavigation().stop();
        if (target != null && target.isAlive()) {
            this.getLookControl().setLookAt(target, 90.0F, 90.0F);
            this.lookAt(target, 360.0F, 360.0F);
            this.setYBodyRot(this.getYRot());
            this.setYHeadRot(this.getYRot());
        }
        if (this.np().getSkill().onHeld(this.np(), this, this.npTicks, 0)
                && target != null && target.isAlive()) {
            if (++this.npTicks >= NP_CHARGE) {
                this.np().getSkill().onRelease(this.np(), this, NP_CHARGE, 0, 0);
                this.npTicks = -1;
                this.npReady = level.getGameTime() + NP_COOLDOWN;
            }
            return;
        }
        this.npTicks = -1;
        this.np().getSkill().onRelease(this.np(), this, 0, 0, 0);
        this.npReady = level.getGameTime() + 200L;
    }

    private AbstractManaBurstSkill manaBurstSkill() {
        // When incarnated she uses the Dragon Reactor Core variant for charge, dash and burst.
        return this.incarnated()
                ? PersonalFateSkill.DRAGON_REACTOR_CORE.get()
                : PersonalFateSkill.MANA_BURST.get();
    }

    private void manaBurst(ServerLevel level, LivingEntity target) {
        Vec3 to = target.position().subtract(this.position());
        Vec3 flat = new Vec3(to.x, 0.0, to.z).normalize();
        AbstractManaBurstSkill burst = this.manaBurstSkill();
        burst.npcCharge(this, false);
        // The dash strength is 0.22 per block of full 3D distance, capped at 2.4. At 10 blocks it
        // is 2.2, and at 14 blocks it caps at 2.4.
        burst.npcDash(this, flat.x, flat.z, Math.min(2.4, to.length() * 0.22), 0.35);
        // Opens a 20-tick window in which dashTick can land the hit.
        this.dashTicks = 20;
    }

    /// Bursts into the target once the dash brings her within reach.
    private void dashTick(ServerLevel level, @Nullable LivingEntity target) {
        this.dashTicks --;
        if (target == null || !target.isAlive() || this.distanceToSqr(target) >= 9.0) return;
        // Damage doubles when incarnated.
        float base = (float) (this.getAttributeValue(Attributes.ATTACK_DAMAGE) * (this.incarnated() ? 3.0 : 1.5));
        this.manaBurstSkill().npcBurst(this, target, base, true);
        this.dashTicks = 0;
    }

    private void strikeAir(ServerLevel level, LivingEntity target) {
        this.lookAt(target, 360.0F, 360.0F);
        Vec3 from = this.getEyePosition();
        Vec3 dir = target.getEyePosition().subtract(from).normalize();
        // Particles are placed every 0.8 blocks from one block out to one block past the target.
        for (double d = 1.0; d < this.distanceTo(target) + 1.0; d += 0.8) {
            Vec3 p = from.add(dir.scale(d));
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, p.x, p.y, p.z, 1, 0.1, 0.1, 0.1, 0.0);
            level.sendParticles(ParticleTypes.CLOUD, p.x, p.y, p.z, 2, 0.2, 0.2, 0.2, 0.02);
        }
        // Hits the target and anything near it that wouldHunt accepts, within the target's box
        // grown by 2 blocks. She is always excluded.
        for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class, target.getBoundingBox().inflate(2.0),
                e -> e != this && (e == target || this.wouldHunt(e)))) {
            hit.hurt(this.damageSources().indirectMagic(this, this), 40.0F);
            // Passing the negated direction pushes each hit entity along the line away from her.
            hit.knockback(2.0, -dir.x, -dir.z);
        }
        this.swing(InteractionHand.MAIN_HAND);
        level.playSound(null, this.blockPosition(), SoundEvents.BREEZE_WIND_CHARGE_BURST.value(),
                SoundSource.HOSTILE, 2.0F, 0.7F);
    }
}
