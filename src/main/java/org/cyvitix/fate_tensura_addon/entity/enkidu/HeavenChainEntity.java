/*
 * Pins a living target at the spot where it was bound, resetting its position and motion every
 * server tick. Every 20 ticks it slows the target heavily and either drains its Magicule, which
 * can lengthen the chain's life, or, in gold form, lets the target strain the chain's hit points.
 * bind or bindAsKing must run on the server, and the target id and gold flag are synced so clients
 * can find the target and place anchors. The chain breaks when the target or caster is missing or
 * dead, when its life ends, or when the target is a creative or spectator player.
 */
package org.cyvitix.fate_tensura_addon.entity.enkidu;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Chains that hold the target in place and drain its Magicule.
 * The gold form from {@link #bindAsKing} does not drain; it has hit points and
 * breaks when struck enough or strained by the target.
 */
public class HeavenChainEntity extends Entity {

    /**
     * ANCHORS and RADIUS shape anchor(). MAX_TICKS caps life at bind and after each renewal, and
     * DRAIN_SHARE is the share of maximum Magicule taken per pulse.
     */
    public static final int ANCHORS = 4;
    public static final int MAX_TICKS = 600;
    public static final double RADIUS = 3.5;
    public static final double DRAIN_SHARE = 0.03;
    /** Each time this much Magicule has been absorbed, the chain lasts a second longer. */
    public static final double MP_PER_SECOND = 2000.0;
    private static final EntityDataAccessor<Integer> TARGET = SynchedEntityData.defineId(
        HeavenChainEntity.class, EntityDataSerializers.INT
    );
    private static final EntityDataAccessor<Boolean> GOLD = SynchedEntityData.defineId(
        HeavenChainEntity.class, EntityDataSerializers.BOOLEAN
    );
    /** Strain per second on the gold chain = this × max(5, target's attack damage). */
    public static final double STRUGGLE = 6.0;

    /** Hit points of the gold chain; unused by the ordinary one. */
    private double hp;

    @Nullable
    private UUID owner;
    /** Where the target was caught, so it is held fast rather than able to walk off. */
    private Vec3 hold = Vec3.ZERO;
    /**
     * Compared directly with tickCount, so capping it at MAX_TICKS also caps the chain's total age
     * at 600 ticks.
     */
    private int life;
    private boolean divine;
    /** Magicule drained so far, which extends the chain's life. */
    private double absorbed;

    public HeavenChainEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public void bind(LivingEntity owner, LivingEntity target, int ticks, boolean divine) {
        this.owner = owner.getUUID();
        this.hold = target.position();
        this.life = Math.min(MAX_TICKS, ticks);
        this.divine = divine;
        this.setPos(this.hold);
        this.entityData.set(TARGET, target.getId());
    }

    public void bindAsKing(LivingEntity owner, LivingEntity target, int ticks, double hp) {
        // Passes divine as false, which has no effect because the gold chain never drains.
        this.bind(owner, target, ticks, false);
        this.hp = hp;
        this.entityData.set(GOLD, true);
    }

    public boolean gold() {
        return this.entityData.get(GOLD);
    }

    @Override
    public boolean isPickable() {
        // Only the gold chain can be picked, matching hurt, which ignores the ordinary one.
        return this.gold();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (!this.gold() || !(this.level() instanceof ServerLevel level) || this.isRemoved()) return false;
        // The caster's own blows, matched by UUID, never strain it.
        if (this.owner != null && source.getEntity() != null
            && source.getEntity().getUUID().equals(this.owner)) return false;
        this.strain(level, amount);
        return true;
    }

    /**
     * Used both by hurt and by the per-second struggle; a chain at 0 hit points or below is
     * removed on that call.
     */
    private void strain(ServerLevel level, double amount) {
        this.hp -= amount;
        level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.CHAIN_HIT, SoundSource.PLAYERS, 1.0F, 0.7F);
        if (this.hp <= 0.0) {
            level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.CHAIN_BREAK, SoundSource.PLAYERS, 2.0F, 0.6F);
            level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 1.5F, 0.6F);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.GOLD_BLOCK.defaultBlockState()), this.getX(), this.getY() + 1.0, this.getZ(), 40, 1.0, 1.0, 1.0, 0.2);
            this.discard();
        }
    }

    @Nullable
    public LivingEntity target() {
        // Reads the synced id, so it works on clients; gives null while unbound, unloaded or not
        // living.
        return this.level().getEntity(this.entityData.get(TARGET)) instanceof LivingEntity living ? living : null;
    }

    public Vec3 anchor(int i) {
        // Offset by (id × 47) mod 360 degrees so separate chains differ: id 10 gives 110, so
        // anchor 1 sits at 200 degrees. Odd anchors sit 3.2 above the position and even ones 1.8.
        double a = Math.toRadians(i * 360.0 / ANCHORS + this.getId() * 47 % 360);
        return this.position().add(Math.cos(a) * RADIUS, 1.8 + (i % 2) * 1.4, Math.sin(a) * RADIUS);
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
        builder.define(TARGET, -1);
        builder.define(GOLD, false);
    }

    @Override
    public void tick() {
        super.tick();
        if (!(this.level() instanceof ServerLevel level)) return;
        LivingEntity target = this.target();
        Entity caster = this.owner == null ? null : level.getEntity(this.owner);
        if (target == null || !target.isAlive() || caster == null || !caster.isAlive() || this.tickCount >= this.life
            || (target instanceof Player p && (p.isCreative() || p.isSpectator()))) {
            level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.CHAIN_BREAK, SoundSource.PLAYERS, 1.2F, 0.8F);
            this.discard();
            return;
        }
        // Drift beyond 0.2 blocks (0.04 squared) snaps the target back. Players are moved through
        // their connection so their client follows, and their rotation is kept.
        if (target.position().distanceToSqr(this.hold) > 0.04) {
            if (target instanceof ServerPlayer player) {
                player.connection.teleport(this.hold.x, this.hold.y, this.hold.z, player.getYRot(), player.getXRot());
            } else {
                target.teleportTo(this.hold.x, this.hold.y, this.hold.z);
            }
        }
        target.setDeltaMovement(Vec3.ZERO);
        // hurtMarked makes the zeroed velocity reach the client, and fall distance is cleared so
        // none builds while the target is held.
        target.hurtMarked = true;
        target.fallDistance = 0.0F;
        if (this.tickCount % 20 == 0) {
            // Level 10 Slowness, hidden, lasting 30 ticks so it overlaps the next pulse 20 ticks
            // later.
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 9, false, false, false));
            if (this.gold()) {
                AttributeInstance attack = target.getAttribute(Attributes.ATTACK_DAMAGE);
                // Strain per pulse is 6 × max(5, attack): an attack of 3, or none, gives 30, and
                // an attack of 12 gives 72. A 300-point chain held on a weak target breaks on the
                // 10th pulse.
                this.strain(level, STRUGGLE * Math.max(5.0, attack == null ? 0.0 : attack.getValue()));
            } else {
                this.drain(level, target);
            }
        }
    }

    private void drain(ServerLevel level, LivingEntity target) {
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        if (existence == null) return;
        // Takes 3 percent of maximum Magicule, or 6 percent when divine, but never more than the
        // target holds: a maximum of 10000 gives 300 or 600 per pulse.
        double take = Math.min(existence.getMagicule(), EnergyHelper.getMaxMagicule(target) * DRAIN_SHARE * (this.divine ? 2 : 1));
        // An empty target gives no renewal and no particles.
        if (take <= 0) return;
        existence.setMagicule(existence.getMagicule() - take);
        existence.markDirty();
        // Every MP_PER_SECOND absorbed extends the chain's life by 20 ticks.
        double before = this.absorbed;
        this.absorbed += take;
        // Counts the thresholds crossed this pulse: 1800 absorbed plus 600 reaches 2400, and (int)
        // 1.2 minus (int) 0.9 gives 1 renewal.
        int renewals = (int) (this.absorbed / MP_PER_SECOND) - (int) (before / MP_PER_SECOND);
        this.life = Math.min(MAX_TICKS, this.life + 20 * renewals);
        level.sendParticles(ParticleTypes.ENCHANT, target.getX(), target.getY(0.5), target.getZ(), 12, 0.4, 0.6, 0.4, 0.3);
    }

    /**
     * Nothing is saved, so a reloaded chain has no owner or target and breaks on its first server
     * tick.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return distance < 16384.0;
    }
}
