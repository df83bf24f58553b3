/*
 * Makes the giant worm a Matou bug that its owner can ride and steer, and that can fire a damaging
 * shockwave stomp. An owner who right-clicks it with an empty hand while not sneaking is mounted
 * through mobInteract. While the owner is the controlling passenger, tickRidden, getRiddenInput
 * and getRiddenSpeed turn the player's input into movement. The stomp can start from the jump key
 * through handleStartJump or from a server-side swing. Both paths share the stompReady game-time
 * cooldown, which stomp itself enforces.
 */
package org.cyvitix.fate_tensura_addon.magus.matou;

import io.github.manasmods.tensura.entity.template.TensuraTamableEntity;

import java.util.List;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PlayerRideableJumping;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/** Rideable giant worm that can stomp. */
public class GiantWormEntity extends MatouBugEntity implements PlayerRideableJumping {

    /**
     * Cooldown measured in game ticks, so 30 ticks is 1.5 seconds at the normal 20 ticks per
     * second.
     */
    public static final int STOMP_COOLDOWN = 30;

    /**
     * Game time at which the next stomp may fire; it starts at 0, so the first stomp is available
     * at once.
     */
    private long stompReady;

    public GiantWormEntity(EntityType<? extends GiantWormEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // STEP_HEIGHT 1.5 lets the worm walk straight up full blocks while ridden. The movement
        // speed set here is also the ridden speed.
        return TensuraTamableEntity.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 320.0)
                .add(Attributes.ATTACK_DAMAGE, 14.0)
                .add(Attributes.ARMOR, 16.0)
                .add(Attributes.ARMOR_TOUGHNESS, 6.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.26)
                .add(Attributes.STEP_HEIGHT, 1.5)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    public BugKind kind() {
        return BugKind.GIANT_WORM;
    }

    @Override
    protected boolean jarsOnSneakClick() {
        return false;
    }

    /**
     * Reports busy exactly while the worm carries a passenger.
     */
    @Override
    protected boolean busy() {
        return isVehicle();
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Mounting needs all four conditions: the owner, not sneaking, an empty hand and no
        // current passenger. Any other click, such as a sneaking owner, falls through to the
        // inherited interaction.
        if (isOwnedBy(player) && !player.isShiftKeyDown()
                && player.getItemInHand(hand).isEmpty() && !isVehicle()) {
            if (!level().isClientSide()) {
                // Stopping navigation and clearing the target on the server keeps the worm from
                // walking toward an old goal once it is ridden.
                getNavigation().stop();
                setTarget(null);
                player.startRiding(this);
            }
            return InteractionResult.sidedSuccess(level().isClientSide());
        }
        return super.mobInteract(player, hand);
    }

    // Rideable by the owner only.
    @Override
    public @Nullable LivingEntity getControllingPassenger() {
        // If the first passenger is not a player or is not the owner, this returns null and nobody
        // steers.
        return getFirstPassenger() instanceof Player rider && isOwnedBy(rider) ? rider : null;
    }

    @Override
    protected void tickRidden(Player rider, Vec3 input) {
        super.tickRidden(rider, input);
        // Pitch is halved so the worm tilts less than the rider's view. Yaw is then copied into
        // the head, body and previous yaw so the body turns with the rider without lagging behind.
        setRot(rider.getYRot(), rider.getXRot() * 0.5f);
        float yRot = getYRot();
        this.yHeadRot = yRot;
        this.yBodyRot = yRot;
        this.yRotO = yRot;
    }

    @Override
    protected Vec3 getRiddenInput(Player rider, Vec3 input) {
        // Strafing runs at half strength, and backward or zero input is scaled to 40%. For
        // example, zza -1 becomes -0.4. Vertical input is always 0.
        float strafe = rider.xxa * 0.5f;
        float forward = rider.zza;
        if (forward <= 0.0f) {
            forward *= 0.4f;
        }
        return new Vec3(strafe, 0.0, forward);
    }

    @Override
    protected float getRiddenSpeed(Player rider) {
        return (float) getAttributeValue(Attributes.MOVEMENT_SPEED);
    }

    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        // Seats the rider slightly above the top of the worm, at 1.06 times its height.
        return new Vec3(0.0, dimensions.height() * 1.06, 0.0);
    }

    /**
     * The jump charge power is ignored; the stomp fires from handleStartJump instead.
     */
    @Override
    public void onPlayerJump(int power) {
    }

    @Override
    public boolean canJump() {
        // The jump key works only while ridden and once the stomp cooldown has elapsed.
        return isVehicle() && level().getGameTime() >= stompReady;
    }

    @Override
    public void handleStartJump(int power) {
        stomp();
    }

    @Override
    public void handleStopJump() {
        // instant burst, nothing to sustain
    }

    @Override
    public void swing(InteractionHand hand, boolean updateSelf) {
        super.swing(hand, updateSelf);
        // Any server-side swing, such as an attack, also tries to stomp. The cooldown check inside
        // stomp drops the attempt if it is too early.
        if (!level().isClientSide()) {
            stomp();
        }
    }

    /** Shockwave stomp: knockback + damage for nearby entities, sparing the rider, the owner and allies. */
    private void stomp() {
        // Returns quietly on the client and during the cooldown, so both trigger paths can call
        // this freely.
        if (!(level() instanceof ServerLevel level) || level.getGameTime() < stompReady) {
            return;
        }
        // The cooldown is set before any hits, so a jump and a swing in the same tick cannot both
        // stomp.
        stompReady = level.getGameTime() + STOMP_COOLDOWN;
        triggerAnim("stomp", "stomp");
        // The stomp deals 80% of attack damage; with the base 14 that is 11.2.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.8f;
        LivingEntity rider = getControllingPassenger();
        // Searches 4.5 blocks out horizontally and 1 block vertically. It leaves out the worm
        // itself, its rider, dead entities, allies on either side and the owner.
        List<LivingEntity> hits = level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(4.5, 1.0, 4.5),
                e -> e != this && e != rider && e.isAlive()
                        && !isAlliedTo(e) && !e.isAlliedTo(this)
                        && (getOwner() == null || e != getOwner()));
        for (LivingEntity e : hits) {
            e.hurt(damageSources().mobAttack(this), damage);
            // The push direction is horizontal only. An offset with squared length of 1.0E-4 or
            // less is left unnormalised, so a target almost at the worm's centre gets little
            // sideways push but still the full 0.45 upward.
            Vec3 away = e.position().subtract(position()).multiply(1.0, 0.0, 1.0);
            if (away.lengthSqr() > 1.0E-4) {
                away = away.normalize();
            }
            // Adds to the target's existing motion rather than replacing it. hurtMarked makes the
            // server send the new velocity to clients.
            e.setDeltaMovement(e.getDeltaMovement().add(away.x * 1.1, 0.45, away.z * 1.1));
            e.hurtMarked = true;
        }
        // Sends 90 particles of the block the worm stands on, spread 2.4 blocks each way.
        level.sendParticles(new BlockParticleOption(
                        ParticleTypes.BLOCK, getBlockStateOn()),
                getX(), getY() + 0.1, getZ(), 90, 2.4, 0.1, 2.4, 0.25);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.RAVAGER_STEP, SoundSource.HOSTILE, 1.6f, 0.6f);
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 0.5f, 1.4f);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        super.registerControllers(controllers);
        // The predicate always returns STOP, so this controller plays only when triggered. It is
        // driven by triggerAnim("stomp", "stomp"), whose controller and animation names must match
        // the ones here.
        controllers.add(new AnimationController<>(this, "stomp", 0, state -> PlayState.STOP)
                .triggerableAnim("stomp", RawAnimation.begin().thenPlay("animation.giant_worm.stomp")));
    }
}
