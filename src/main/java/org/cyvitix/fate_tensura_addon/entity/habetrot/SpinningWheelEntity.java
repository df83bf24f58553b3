/*
 * Provides a rideable, self-hovering mount built on the horse base that only its owner can board.
 * It cannot jump, breed, rear or open an inventory. On the side that controls its movement, aiStep
 * calls hover, which samples floors through groundBelow and sets vertical velocity to float HOVER
 * above the highest one. On the client, tick turns forward travel into a spin angle. On the
 * server, tick removes the mount when its master is gone, when a rider dismounts, or after more
 * than IDLE unridden ticks.
 */
package org.cyvitix.fate_tensura_addon.entity.habetrot;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class SpinningWheelEntity extends AbstractHorse {

    /**
     * HOVER is the float height above the floor, BOB is the amplitude of the vertical sway, and
     * IDLE is the unridden tick limit.
     */
    public static final double HOVER = 0.6;
    public static final double REACH = 6.0;
    public static final double BOB = 0.06;
    public static final int IDLE = 20;

    /**
     * spin and its previous-tick value spinO are only advanced on the client.
     */
    public float spin;
    public float spinO;

    /**
     * idle counts consecutive unridden server ticks. ridden latches true once a rider has been
     * seen and never resets.
     */
    private int idle;
    private boolean ridden;

    public SpinningWheelEntity(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    /**
     * Jump strength 0 matches canJump returning false, and the large safe fall distance joins the
     * other fall-damage guards.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return createBaseHorseAttributes()
                .add(Attributes.MAX_HEALTH, 300.0)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.JUMP_STRENGTH, 0.0)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.9)
                .add(Attributes.STEP_HEIGHT, 1.25)
                .add(Attributes.SAFE_FALL_DISTANCE, 1024.0);
    }

    @Nullable
    public LivingEntity master() {
        UUID id = this.getOwnerUUID();
        if (id == null || !(this.level() instanceof ServerLevel level)) return null;
        return level.getEntity(id) instanceof LivingEntity living ? living : null;
    }

    @Override
    public void aiStep() {
        // Hover runs only where this entity's movement is simulated, before the base step applies
        // the velocity.
        if (this.isControlledByLocalInstance()) this.hover();
        super.aiStep();
    }

    private void hover() {
        Vec3 velocity = this.getDeltaMovement();
        double ground = this.groundBelow(this.getX(), this.getZ());

        // Sample terrain height ahead of the drift and hover over the highest point found.
        double horizontalSpeedSqr = velocity.x * velocity.x + velocity.z * velocity.z;
        // The mount looks ahead when moving faster than 0.01 blocks per tick, or when blocked
        // while still. In the blocked case it uses the body facing, since velocity gives no
        // direction.
        if (horizontalSpeedSqr > 1.0e-4 || this.horizontalCollision) {
            float yaw = this.yBodyRot * (Mth.PI / 180.0F);
            Vec3 dir = horizontalSpeedSqr > 1.0e-4
                    ? new Vec3(velocity.x, 0.0, velocity.z).normalize()
                    : new Vec3(-Mth.sin(yaw), 0.0, Mth.cos(yaw));
            double half = this.getBbWidth() / 2.0F;
            double speed = Math.sqrt(horizontalSpeedSqr);
            // Two distances and three side offsets of -0.5, 0 and 0.5 give six samples. For
            // example, at speed 0.3 the far row reaches 1.5 further. Samples with no floor (NaN)
            // are ignored.
            for (double reach : new double[] { half + 0.3, half + 0.7 + speed * 5.0 })
                for (double side = -0.5; side <= 0.5; side += 0.5) {
                    double ahead = this.groundBelow(this.getX() + dir.x * reach - dir.z * side,
                            this.getZ() + dir.z * reach + dir.x * side);
                    if (!Double.isNaN(ahead) && (Double.isNaN(ground) || ahead > ground)) ground = ahead;
                }
        }

        // The sway is ±0.06, with a period of about 63 ticks.
        double bob = Math.sin(this.tickCount * 0.1) * BOB;
        double dy;
        double vy;
        if (Double.isNaN(ground)) {
            // With no floor found, the mount falls, gaining 0.04 downward per tick up to -0.35.
            vy = Math.max(velocity.y - 0.04, -0.35);
        } else {
            // For example, with ground 64 and Y 63, dy is 1.6 and vy is clamped to 0.6. At Y 64.7,
            // dy is -0.1 and vy is -0.035.
            dy = ground + HOVER + bob - this.getY();
            // Climb faster when well below the hover height, settle gently otherwise.
            if (dy > 0.2) vy = Mth.clamp(dy * 0.55, 0.0, 0.6);
            else vy = Mth.clamp(dy * 0.35, -0.35, 0.45);
        }
        this.setDeltaMovement(velocity.x, vy, velocity.z);
        this.fallDistance = 0.0F;
    }

    @Override
    protected Vec3 getRiddenInput(Player player, Vec3 travel) {
        float forward = player.zza;
        // Strafing is halved and reversing runs at 80%. Vertical input is never passed on.
        return new Vec3(player.xxa * 0.5F, 0.0, forward < 0.0F ? forward * 0.8F : forward);
    }

    private double groundBelow(double x, double z) {
        Level level = this.level();
        // The scan starts one block above the entity and goes down 8 blocks (i = 0 to 7). A fluid
        // surface counts as floor at its fluid height.
        BlockPos.MutableBlockPos pos = BlockPos.containing(x, this.getY() + 1.0, z).mutable();
        for (int i = 0; i <= 7; i++, pos.move(0, -1, 0)) {
            FluidState fluid = level.getFluidState(pos);
            if (!fluid.isEmpty()) return pos.getY() + fluid.getHeight(level, pos);
            BlockState state = level.getBlockState(pos);
            VoxelShape shape = state.getCollisionShape(level, pos);
            if (shape.isEmpty()) continue;
            double top = pos.getY() + shape.max(Direction.Axis.Y);
            // Only a collision top at or below Y + 1 counts as floor.
            if (top <= this.getY() + 1.0) return top;
            // A shape at the starting height that reaches above it gives no floor here.
            if (i == 0) return Double.NaN;
        }
        return Double.NaN;
    }

    @Override
    protected float getFlyingSpeed() {
        // With a player riding, the speed is a quarter of the movement speed, so the base
        // attribute of 0.32 gives 0.08.
        return this.getControllingPassenger() instanceof Player ? this.getSpeed() * 0.25F : 0.02F;
    }

    @Override
    public boolean isNoGravity() { return true; }

    @Override
    public boolean isSaddled() { return true; }

    @Override
    public boolean isTamed() { return true; }

    @Override
    public boolean canJump() { return false; }

    @Override
    public void standIfPossible() {}

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only the owner, matched by UUID, can mount, and only while nobody is riding.
        if (!player.getUUID().equals(this.getOwnerUUID()) || this.isVehicle())
            return InteractionResult.PASS;
        // Riding starts on the server. Both sides report success so the hand interaction
        // completes.
        if (!this.level().isClientSide()) player.startRiding(this);
        return InteractionResult.sidedSuccess(this.level().isClientSide());
    }

    @Override
    public void openCustomInventoryScreen(Player player) {}

    @Override
    public boolean canMate(Animal other) { return false; }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob other) { return null; }

    @Override
    protected void dropEquipment() {}

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }

    @Override
    public boolean fireImmune() { return true; }

    @Override
    public boolean removeWhenFarAway(double distance) { return false; }

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() { return null; }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.WOOD_HIT; }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.WOOD_BREAK; }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {}

    @Override
    protected void playGallopSound(SoundType sound) {}

    @Override
    public void tick() {
        super.tick();
        // Advance the wheel spin by the forward distance travelled this tick.
        if (this.level().isClientSide()) {
            this.spinO = this.spin;
            double dx = this.getX() - this.xo;
            double dz = this.getZ() - this.zo;
            float yaw = this.yBodyRot * (Mth.PI / 180.0F);
            // The displacement is projected onto the facing (-sin yaw, cos yaw). Reversing
            // therefore gives a negative forward value, and the spin runs backwards. The forward
            // distance is then divided by 0.46875.
            double forward = -dx * Mth.sin(yaw) + dz * Mth.cos(yaw);
            this.spin += (float)(forward / 0.46875);
            return;
        }

        LivingEntity master = this.master();
        // A master in another level also counts as missing, because master only looks in this
        // level.
        if (master == null || !master.isAlive()) {
            this.discard();
            return;
        }

        if (this.isVehicle()) this.ridden = true;
        this.idle = this.isVehicle() ? 0 : this.idle + 1;

        // Discard once the rider dismounts, or after staying unridden too long.
        if ((this.ridden && !this.isVehicle()) || this.idle > IDLE)
            this.discard();
    }
}
