package org.cyvitix.fate_tensura_addon.entity.servant;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.servant.ServantProfile;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.jetbrains.annotations.Nullable;

/**
 * Roland (saber). {@link #summonedBy(Player, UUID, double)} hands him Durandal and teaches Magic
 * Resistance A, Riding, Bitter Tears, Diamond Body, Olifant, Durandal and the Secret of Durandal.
 *
 * <h2>Skill AI</h2>
 * A layered ladder: the Olifant below 10 % HP; Secrets of Durandal by health and target (each mode on its
 * own cooldown); and a charge that closes the gap to targets 5 to 14 blocks away.
 */
public class RolandServantEntity extends ServantEntity {
    public static final ServantProfile PROFILE = new ServantProfile("roland", ServantProfile.ServantClass.SABER,
            Set.of(FateTrait.SERVANT, FateTrait.HUMAN, FateTrait.KNIGHT, FateTrait.MALE),
            400, 11, 8, 0.19, 2400, 250_000, 120);

    /** Ticks between gap-closing charges. */
    public static final int CHARGE_COOLDOWN = 80;

    /**
     * Indexed by Secret mode 0 to 3. Each entry is the game time at which that mode is ready
     * again.
     */
    private final long[] secretReady = new long[4];
    private long olifantReady;
    private long chargeReady;

    public RolandServantEntity(EntityType<? extends RolandServantEntity> type, Level level) {
        super(type, level);
        // Zero drop chance keeps Durandal from dropping.
        this.setDropChance(EquipmentSlot.MAINHAND, 0F);
    }

    @Override
    public ServantProfile profile() {
        return PROFILE;
    }

    @Override
    public void summonedBy(@Nullable Player summoner, @Nullable UUID war, double loyaltyBonus) {
        this.setItemSlot(EquipmentSlot.MAINHAND,
                new ItemStack(org.cyvitix.fate_tensura_addon.Fate_tensura_addon.ROLAND_DURANDAL.get()));
        super.summonedBy(summoner, war, loyaltyBonus);
        keepSkills();
    }

    /** Spawned servants go through the same setup as a summoning without a summoner. */
    @Nullable
    @Override
    public net.minecraft.world.entity.SpawnGroupData finalizeSpawn(net.minecraft.world.level.ServerLevelAccessor level,
            net.minecraft.world.DifficultyInstance difficulty, net.minecraft.world.entity.MobSpawnType type,
            @Nullable net.minecraft.world.entity.SpawnGroupData data) {
        var group = super.finalizeSpawn(level, difficulty, type, data);
        this.summonedBy(null, null);
        return group;
    }

    /** Re-teaches any of his skills he lacks and keeps Durandal in his hand. */
    private void keepSkills() {
        var skills = SkillAPI.getSkillsFrom(this);
        for (var def : new ManasSkill[]{
                org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill.MAGIC_RESISTANCE
                        .get(org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank.A).get(),
                org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill.RIDING.get(),
                org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill.BITTER_TEARS.get(),
                org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill.DIAMOND_BODY.get(),
                org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill.OLIFANT.get(),
                org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill.ROLAND_DURANDAL.get(),
                org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill.SECRET_OF_DURANDAL.get()})
            if (skills.getSkill(def).isEmpty()) skills.learnSkill(def);
        // Re-equip Durandal if he is not holding it.
        if (!this.getMainHandItem().is(org.cyvitix.fate_tensura_addon.Fate_tensura_addon.ROLAND_DURANDAL.get()))
            this.setItemSlot(EquipmentSlot.MAINHAND,
                    new ItemStack(org.cyvitix.fate_tensura_addon.Fate_tensura_addon.ROLAND_DURANDAL.get()));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(this.level() instanceof ServerLevel level) || !this.isAlive()) return;
        long now = level.getGameTime();
        if (this.tickCount % 100 == 0) keepSkills();
        if (this.tickCount % 20 == 0) org.cyvitix.fate_tensura_addon.event.RolandEvents.refresh(this);

        LivingEntity target = this.getTarget();
        boolean fighting = target != null && target.isAlive();
        // Health as a fraction of max, 0 to 1, compared against the thresholds below.
        float hp = this.getHealth() / this.getMaxHealth();

        // 1. Blow the Olifant below 10 % HP.
        if (fighting && hp < 0.10F && now >= olifantReady && !this.hasEffect(org.cyvitix.fate_tensura_addon.registry.effect.AllEffects.OLIFANT)) {
            org.cyvitix.fate_tensura_addon.ability.skill.unique.roland.OlifantSkill.blow(this);
            // 6000 ticks is five minutes. The Olifant is also skipped while its effect lasts.
            olifantReady = now + 6000L;
            // Each step that acts returns, so at most one action happens per tick and the lower
            // steps wait.
            return;
        }

        // 2. Below 25 % HP, Secret 2 unless Saint Denis is already active.
        if (fighting && hp < 0.25F && !this.hasEffect(org.cyvitix.fate_tensura_addon.registry.effect.AllEffects.SAINT_DENIS)
                && secret(level, 2)) return;

        // 3. Below 40 % HP, Secret 1.
        if (fighting && hp < 0.40F && secret(level, 1)) return;

        // Steps 1 to 3 run before this check, so he still uses the Olifant and Secrets 1 and 2
        // while ordered to sit.
        if (!fighting || this.isOrderedToSit()) return;
        double dist = this.distanceTo(target);
        boolean worthy = worthy(target);

        // 4. Secret 3 against a worthy target in range when hurt or when his master is close by.
        LivingEntity master = this.getOwner();
        // A master within 7 blocks counts as close by.
        if (worthy && dist <= 16 && (hp < 0.60F || (master != null && master.distanceTo(this) <= 7))
                && secret(level, 3)) return;

        // 5. Secret 0 against an armoured or absorbing target, or when hurt.
        if (worthy && dist <= 12 && (target.getArmorValue() >= 10 || target.getAbsorptionAmount() > 0 || hp < 0.70F) && secret(level, 0)) return;

        // 6. Charge at targets 5 to 14 blocks away.
        if (dist >= 5 && dist <= 14 && now >= chargeReady && this.onGround() && this.hasLineOfSight(target)) {
            Vec3 to = target.position().subtract(this.position());
            // The vertical offset is dropped, so he dashes level at 1.6 blocks per tick with a 0.3
            // hop, whatever the target's height.
            Vec3 flat = new Vec3(to.x, 0, to.z).normalize();
            this.lookAt(target, 360, 360);
            this.setDeltaMovement(flat.x * 1.6, 0.3, flat.z * 1.6);
            this.hurtMarked = true; // push the movement to the client
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD, this.getX(), this.getY(0.2),
                    this.getZ(), 12, 0.3, 0.1, 0.3, 0.05);
            level.playSound(null, this.blockPosition(), net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_SWEEP,
                    net.minecraft.sounds.SoundSource.HOSTILE, 1f, 0.8f);
            this.chargeReady = now + CHARGE_COOLDOWN;
        }
    }

    private boolean secret(ServerLevel level, int mode) {
        long now = level.getGameTime();
        // A failed perform starts no cooldown, so the same mode is tried again on the next tick.
        if (now < secretReady[mode] || !org.cyvitix.fate_tensura_addon.ability.skill.unique.roland.SecretOfDurandalSkill.perform(this, level, mode))
            return false;
        // Each mode waits 6000 ticks, five minutes, after a successful use.
        secretReady[mode] = now + 6000L;
        this.swing(InteractionHand.MAIN_HAND);
        return true;
    }

    /** Worth = a servant, a player, max HP 150+ or EP 50 000+; trivial targets never count. */
    private boolean worthy(LivingEntity target) {
        if (trivial(target)) return false;
        boolean servant = target instanceof ServantEntity
                || org.cyvitix.fate_tensura_addon.trait.FateTraits.has(target, org.cyvitix.fate_tensura_addon.trait.FateTrait.SERVANT);
        var existence = io.github.manasmods.tensura.storage.TensuraStorages.getExistenceFrom(target);
        // A target without existence data counts as 0 EP.
        double ep = existence == null ? 0 : existence.getEP();
        if (servant || target instanceof Player || target.getMaxHealth() >= 150 || ep >= 50_000) return true;
        // Otherwise only sturdier targets count, and only when he is not free.
        return !this.free() && target.getMaxHealth() >= 60;
    }

}
