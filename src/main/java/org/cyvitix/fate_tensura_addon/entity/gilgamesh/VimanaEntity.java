/*
 * A flying two-seat mount: a player in the first seat steers it, the nose follows that rider's
 * view, and moving forward climbs or dives with their pitch. Gravity is off and vertical speed is
 * damped every travel step, so it hovers unless input lifts it. The owner UUID, set by setOwner
 * and saved, decides who may take the first seat and whose attacks are ignored. On the server,
 * each tick without a controlling player slows it and counts toward despawn after RIDERLESS_TICKS.
 */
package org.cyvitix.fate_tensura_addon.entity.gilgamesh;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * ヴィマーナ。
 */
public class VimanaEntity extends Mob implements GeoEntity {

    /** 乗り手がいないまま1200tick経つと消える */
    public static final int RIDERLESS_TICKS = 1200;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    @Nullable
    private UUID owner;
    private int riderless;

    public VimanaEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        // Without gravity, vertical motion comes only from the ridden input computed in
        // getRiddenInput.
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Full knockback resistance keeps hits from shoving it; steering speed comes from
        // MOVEMENT_SPEED through getRiddenSpeed.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 600.0)
                .add(Attributes.ARMOR, 16.0)
                .add(Attributes.ARMOR_TOUGHNESS, 8.0)
                .add(Attributes.MOVEMENT_SPEED, 1.15)
                .add(Attributes.FLYING_SPEED, 1.15)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    public void setOwner(LivingEntity king) {
        this.owner = king.getUUID();
    }

    @Nullable
    public UUID ownerId() {
        return owner;
    }

    @Nullable
    @Override
    public LivingEntity getControllingPassenger() {
        // Only a player in the first seat controls it; with none there, tick treats it as
        // riderless.
        return getFirstPassenger() instanceof Player player ? player : null;
    }

    @Override
    protected void tickRidden(Player player, Vec3 input) {
        super.tickRidden(player, input);
        // 乗り手の向きに合わせる(ピッチは弱める)
        this.setRot(player.getYRot(), player.getXRot() * 0.4F);
        this.yHeadRot = this.getYRot();
        this.yBodyRot = this.getYRot();
        // Setting the previous-tick yaw equal to the current one means no turn is blended between
        // ticks.
        this.yRotO = this.getYRot();
    }

    @Override
    protected Vec3 getRiddenInput(Player player, Vec3 travel) {
        // 前進中は視線の上下に応じて昇降する
        float forward = player.zza > 0 ? player.zza : player.zza * 0.4F;
        // Minecraft pitch is negative when looking up: forward 1 at pitch -30 gives up =
        // -sin(-30°) × 1 × 1.6 = 0.8; reversing (zza -1) gives forward -0.4 and no climb, and
        // strafing is halved.
        double up = forward > 0 ? -Mth.sin(player.getXRot() * Mth.DEG_TO_RAD) * forward * 1.6 : 0;
        return new Vec3(player.xxa * 0.5, up, forward);
    }

    @Override
    protected float getRiddenSpeed(Player player) {
        return (float) this.getAttributeValue(Attributes.MOVEMENT_SPEED);
    }

    @Override
    public void travel(Vec3 input) {
        super.travel(input);
        // 上下方向の速度を減衰させる
        Vec3 v = this.getDeltaMovement();
        // Vertical speed shrinks by a quarter each step, e.g. 0.8 → 0.6 → 0.45, so climbs stop
        // soon after input ends.
        this.setDeltaMovement(v.x, v.y * 0.75, v.z);
    }

    @Override
    protected void positionRider(Entity passenger, MoveFunction move) {
        // 2席を前後に
        int index = this.getPassengers().indexOf(passenger);
        // The offset (sin, -cos) is opposite the facing direction, so seat 0 sits 0.6 blocks and
        // seat 1 sits 2.4 blocks behind the centre, both 1.75 blocks up.
        double back = index == 0 ? 0.6 : 2.4;
        float yaw = this.getYRot() * Mth.DEG_TO_RAD;
        move.accept(passenger,
                this.getX() + Mth.sin(yaw) * back,
                this.getY() + 1.75,
                this.getZ() - Mth.cos(yaw) * back);
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // Caps riders at two, the same limit mobInteract checks.
        return this.getPassengers().size() < 2;
    }

    @Override
    public boolean shouldRiderSit() {
        return true;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // 主人は空いているときに、他の者は誰かが乗っていて席が残っているときに乗れる
        boolean master = player.getUUID().equals(owner);
        // The owner may board only when it is empty, so they take the steering first seat; others
        // may board only as second rider while someone is already aboard.
        if ((master && !isVehicle())
                || (!master && isVehicle() && this.getPassengers().size() < 2)) {
            if (!level().isClientSide) {
                player.startRiding(this);
            }
            // The client gets SUCCESS for the hand swing while the server, which did the mounting,
            // gets CONSUME.
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        return InteractionResult.PASS;
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        if (getControllingPassenger() == null) {
            // 乗り手がいなければ減速し、一定時間で消える
            this.setDeltaMovement(this.getDeltaMovement().scale(0.8));
            // The counter resets on any controlled tick and is not saved, so despawn needs 1201
            // riderless ticks in a row since the last load.
            if (++riderless > RIDERLESS_TICKS) {
                level.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() + 1.0, this.getZ(),
                        30, 1.5, 0.6, 1.5, 0.05);
                discard();
            }
        } else {
            riderless = 0;
        }
        // 移動中は後方に粒子を出す
        if (tickCount % 4 == 0 && this.getDeltaMovement().horizontalDistanceSqr() > 0.05) {
            float yaw = this.getYRot() * Mth.DEG_TO_RAD;
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    this.getX() + Mth.sin(yaw) * 4.5, this.getY() + 0.6, this.getZ() - Mth.cos(yaw) * 4.5,
                    3, 2.0, 0.4, 2.0, 0.0);
        }
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float damageMultiplier, DamageSource source) {
        // Never takes fall damage, since it flies.
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // 持ち主(と乗客)からのダメージ無効
        if (source.getEntity() != null && (source.getEntity().getUUID().equals(owner)
                || hasPassenger(source.getEntity()))) {
            return false;
        }
        boolean hit = super.hurt(source, amount);
        // The hit sound plays only when the vanilla damage handling accepted the hit.
        if (hit && level() instanceof ServerLevel level) {
            level.playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_HIT,
                    SoundSource.NEUTRAL, 1.0F, 0.7F);
        }
        return hit;
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Never despawns by player distance; only the riderless timer or death remove it.
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (owner != null) {
            tag.putUUID("Owner", owner);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Owner")) {
            this.owner = tag.getUUID("Owner");
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
