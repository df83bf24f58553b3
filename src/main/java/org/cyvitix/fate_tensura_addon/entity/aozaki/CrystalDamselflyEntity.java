/*
 * Keeps a small flying familiar tied to its owner, whose UUID is resolved to a player in the same
 * level on every server tick. Each tick it shatters if the owner is missing, dead or past the
 * leash, stands aside while ConsciousnessTransfer pilots it, and otherwise orbits a perch above
 * the owner while prey() and fair() pick a target for shoot(). The turret and shootAhead() share
 * one shot timer, lastShot. mobInteract either returns the fly as an item or hands it to
 * ConsciousnessTransfer, and the client-side lerp overrides then stop server rotations from
 * overwriting the pilot's view. Only the owner UUID is saved.
 */
package org.cyvitix.fate_tensura_addon.entity.aozaki;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.magus.ConsciousnessTransfer;
import org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.cyvitix.fate_tensura_addon.registry.sound.AllSounds;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Crystal Damselfly: a small flying familiar bound to its owner.
 * <ul>
 * <li><b>Pickup:</b> the owner shift-clicking with an empty hand returns it as an item.</li>
 * <li><b>Turret:</b> circles a perch above the owner and fires magic bullets at the
 * owner's recent victim, its attacker, or nearby enemies targeting the owner.</li>
 * <li><b>Scout:</b> the owner right-clicking with an empty hand starts a
 * {@link ConsciousnessTransfer} into the fly.</li>
 * </ul>
 * It shatters when the owner is gone, dead or beyond {@link #LEASH} blocks.
 */
public class CrystalDamselflyEntity extends PathfinderMob implements GeoEntity {

    /** A fly past this range from its owner is shattered; also the scouting range. */
    public static final double LEASH = 128.0;
    /** Upkeep passed to the consciousness transfer while scouting. */
    public static final double SCOUT_UPKEEP = 2.0;
    /** Engage range for the turret. */
    public static final double RANGE = 14.0;
    /** Ticks between shots. */
    public static final int SHOT_TICKS = 10;
    /** Maximum number of damselflies per maker. */
    public static final int MAX_PER_MAKER = 4;
    public static final float DAMAGE = 4.0F;

    private static final RawAnimation FLY = RawAnimation.begin().thenLoop("animation.crystal_damselfly.fly");
    /**
     * Colour given to the particle options for both the idle glint and the shatter burst.
     */
    private static final Vector3f GLINT = new Vector3f(0.75F, 0.7F, 1.0F);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Null, or a UUID with no matching player in this level, makes the next server tick shatter
     * the fly.
     */
    @Nullable private UUID owner;
    /**
     * The tickCount of the last shot. It starts at 0, so the turret's first shot is possible from
     * tick 10.
     */
    private int lastShot;

    public CrystalDamselflyEntity(EntityType<? extends CrystalDamselflyEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes().add(Attributes.MAX_HEALTH, 6.0)
            .add(Attributes.MOVEMENT_SPEED, 0.4).add(Attributes.FLYING_SPEED, 0.7);
    }

    public void setOwner(UUID owner) {
        this.owner = owner;
    }

    @Nullable
    public UUID owner() {
        return owner;
    }

    @Nullable
    public Player ownerPlayer() {
        // This resolves only players in this entity's level, so an owner in another dimension also
        // reads as gone and shatters the fly.
        return owner == null ? null : level().getPlayerByUUID(owner);
    }

    /** Living damselflies in the level that belong to a maker. */
    public static int countOf(ServerLevel level, UUID maker) {
        // This scans every entity in the level, so the cost grows with the entity count. Only
        // living flies whose owner equals maker are counted, and maker must not be null.
        int n = 0;
        for (Entity e : level.getAllEntities()) {
            if (e instanceof CrystalDamselflyEntity fly && fly.isAlive() && maker.equals(fly.owner)) {
                n++;
            }
        }
        return n;
    }

    @Override
    public void tick() {
        super.tick();
        this.setNoGravity(true);
        this.fallDistance = 0.0F;
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        Player boss = ownerPlayer();
        // The check uses squared distance against LEASH squared (16384) to avoid a square root. At
        // 130 blocks the value is 16900, so the fly shatters.
        if (boss == null || !boss.isAlive() || boss.distanceToSqr(this) > LEASH * LEASH) {
            shatter(level);
            return;
        }
        // Occasional glint particle.
        if (this.tickCount % 8 == 0) {
            level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), GLINT, 0.25F),
                    this.getX(), this.getY() + 0.2, this.getZ(), 1, 0.05, 0.05, 0.05, 0.0);
        }
        // While piloted, the follow logic below must not fight the pilot's steering.
        if (ConsciousnessTransfer.isControlled(this)) {
            this.yBodyRot = this.getYRot();
            return;
        }
        // Circle a perch above the owner; the phase is spread by entity id.
        double phase = this.tickCount * 0.05 + this.getId() % 7 * (2.0 * Math.PI / 7.0);
        // The perch lies 1.4 blocks out horizontally and 0.4 above the owner's head. It bobs ±0.15
        // at 0.2 rad per tick.
        Vec3 spot = boss.position().add(Math.cos(phase) * 1.4, boss.getBbHeight() + 0.4 + 0.15 * Math.sin(this.tickCount * 0.2), Math.sin(phase) * 1.4);
        Vec3 nudge = spot.subtract(this.position());
        double gap = nudge.length();
        // When the fly is too far to catch up smoothly, it jumps straight to the perch and skips
        // targeting for that tick.
        if (gap > 24.0) {
            this.teleportTo(spot.x, spot.y, spot.z);
            return;
        }
        // The old velocity is cut to 60%, then the fly is pulled toward the spot with gain
        // min(0.25, 0.08 + gap·0.02). A gap of 1 gives 0.10, a gap of 5 gives 0.18, and any gap of
        // 8.5 or more is capped at 0.25.
        this.setDeltaMovement(this.getDeltaMovement().scale(0.6).add(nudge.scale(Math.min(0.25, 0.08 + gap * 0.02))));
        LivingEntity prey = prey(level, boss);
        if (prey != null) {
            // The aim runs from the fly's feet position to the prey's box centre. atan2(-x, z) in
            // degrees gives the game's yaw convention.
            Vec3 aim = prey.getBoundingBox().getCenter().subtract(this.position());
            this.setYRot((float) (Math.atan2(-aim.x, aim.z) * 180.0 / Math.PI));
            if (this.tickCount - this.lastShot >= SHOT_TICKS) {
                shoot(level, boss, aim);
            }
        } else {
            this.setYRot(boss.getYRot()); // face the owner's heading
        }
        this.yBodyRot = this.getYRot();
    }

    /** Target: the owner's recent victim, the owner's attacker, or the nearest enemy targeting the owner. */
    @Nullable
    private LivingEntity prey(ServerLevel level, Player boss) {
        LivingEntity hunted = boss.getLastHurtMob();
        // The owner's own victim is kept only if the owner hit it within the last 200 ticks of the
        // owner's tickCount. The attacker below has no such age limit beyond fair().
        if (fair(hunted, boss) && boss.tickCount - boss.getLastHurtMobTimestamp() < 200) {
            return hunted;
        }
        LivingEntity hurt = boss.getLastHurtByMob();
        if (fair(hurt, boss)) {
            return hurt;
        }
        // Candidates come from a cube RANGE blocks out and are filtered to enemies that currently
        // target the owner and pass fair(). The nearest by squared distance wins, and the result
        // is null when none qualify.
        return level.getEntitiesOfClass(Mob.class, this.getBoundingBox().inflate(RANGE),
                m -> m instanceof Enemy && m.getTarget() == boss && fair(m, boss))
            .stream().min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
    }

    private boolean fair(@Nullable LivingEntity e, Player boss) {
        // This rejects null, dead, the owner, the fly itself and the owner's allies. It also
        // rejects anything at 14 blocks or more (196 squared), which trims the corners of the
        // search cube, and anything out of sight.
        return e != null && e.isAlive() && e != boss && e != this
            && !boss.isAlliedTo(e) && distanceToSqr(e) < RANGE * RANGE && hasLineOfSight(e);
    }

    private void shoot(ServerLevel level, Player boss, Vec3 toTarget) {
        // The timer is stamped before firing, so both the turret and shootAhead() wait from this
        // shot.
        this.lastShot = this.tickCount;
        Vec3 muzzle = new Vec3(this.getX(), this.getY() + 0.15, this.getZ());
        // The owner is passed to the bullet, and the muzzle sits 0.15 above the fly's feet.
        MagicBulletProjectile.fire(level, boss, muzzle, muzzle, toTarget, 2.2, DAMAGE, 0.0, 0.4F, null, 0);
        level.playSound(null, this.blockPosition(), AllSounds.AOKO_SNAP.get(), SoundSource.NEUTRAL, 0.2F,
                1.5F + this.random.nextFloat() * 0.2F);
    }

    /** Fires along the look direction, with a shorter cooldown than the turret. */
    public void shootAhead() {
        // This uses a 5-tick gap on the shared lastShot, so a manual shot also holds off the next
        // turret shot for 10 ticks.
        if (this.level() instanceof ServerLevel level && this.tickCount - this.lastShot >= 5) {
            Player boss = ownerPlayer();
            if (boss != null) {
                shoot(level, boss, this.getLookAngle());
            }
        }
    }

    // --- Owner interaction: shift to pick up, otherwise start scouting ---

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Anyone other than the owner, or the owner with an item in that hand, gets PASS so normal
        // interaction carries on.
        if (owner == null || !owner.equals(player.getUUID()) || !player.getItemInHand(hand).isEmpty()) {
            return InteractionResult.PASS;
        }
        // The client only reports success; the pickup and scouting work happens on the server.
        if (this.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (player.isShiftKeyDown()) {
            ItemStack box = new ItemStack(AozakiItems.CRYSTAL_DAMSELFLY.get());
            // If the inventory is full, the item drops at the fly's position instead.
            if (!player.addItem(box)) {
                this.spawnAtLocation(box);
            }
            this.discard();
        } else if (player instanceof ServerPlayer sp) {
            ConsciousnessTransfer.start(sp, this, SCOUT_UPKEEP, LEASH);
            sp.displayClientMessage(Component.translatable("fate_tensura_addon.damselfly.scouting")
                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        }
        return InteractionResult.CONSUME;
    }

    /**
     * Used both for losing the owner and for death. The fly is removed right after the effect.
     */
    private void shatter(ServerLevel level) {
        level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW_SOFT.get(), GLINT, 0.4F),
                this.getX(), this.getY() + 0.2, this.getZ(), 8, 0.2, 0.2, 0.2, 0.02);
        level.playSound(null, this.blockPosition(), SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.NEUTRAL, 0.8F, 1.4F);
        this.discard();
    }

    @Override
    public void die(DamageSource source) {
        // After normal death handling, the shatter discards the body at once.
        super.die(source);
        if (this.level() instanceof ServerLevel level) {
            shatter(level);
        }
    }

    @Override
    public boolean isAlliedTo(Entity entity) {
        Player boss = ownerPlayer();
        // Allies are the owner, the owner's allies and flies of the same owner. A non-null boss
        // means owner is set, so owner.equals is only reached with an owner.
        return entity == boss || (boss != null && (boss.isAlliedTo(entity)
            || (entity instanceof CrystalDamselflyEntity other && owner.equals(other.owner))))
            || super.isAlliedTo(entity);
    }

    @Override
    protected void registerGoals() {
        // No AI goals: movement is scripted in tick().
    }

    /**
     * Normal travel physics are skipped. While unpiloted, the 0.6 scale in tick() is the only
     * damping the follow movement gets.
     */
    @Override
    public void travel(Vec3 movement) {
        // Moves by the current velocity only, ignoring the travel input.
        this.move(MoverType.SELF, this.getDeltaMovement());
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        // When the fly is driven on this side, server updates move it but keep its current
        // rotation, so the pilot's look is not snapped back.
        if (ConsciousnessTransfer.drivenHere(this)) {
            super.lerpTo(x, y, z, this.getYRot(), this.getXRot(), steps);
        } else {
            super.lerpTo(x, y, z, yRot, xRot, steps);
        }
    }

    @Override
    public void lerpHeadTo(float yaw, int steps) {
        // Head yaw updates from the server are dropped while the fly is driven here, for the same
        // reason.
        if (!ConsciousnessTransfer.drivenHere(this)) {
            super.lerpHeadTo(yaw, steps);
        }
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.AMETHYST_BLOCK_HIT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.AMETHYST_CLUSTER_BREAK;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Without a saved owner, the loaded fly reads null and shatters on its first server tick.
        if (owner != null) {
            tag.putUUID("Owner", owner);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "fly", 0, state -> state.setAndContinue(FLY)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
