// Stand-in for Minecraft's AbstractMinecart: a rideable cart that rolls along rail blocks by its motion and slows down.
package net.minecraft.world.entity.vehicle;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractMinecart extends Entity {
    private int hurtTime;
    private int hurtDir = 1;
    private float damage;

    protected AbstractMinecart(EntityType<?> type, Level level) {
        super(type, level);
    }

    public abstract Type getMinecartType();

    protected abstract Item getDropItem();

    public boolean isPoweredCart() {
        return getMinecartType() == Type.FURNACE;
    }

    @Override
    public ItemStack getPickResult() {
        return new ItemStack(getDropItem());
    }

    public double getMaxSpeedWithRail() {
        return 0.4;
    }

    public int getHurtTime() {
        return hurtTime;
    }

    public int getHurtDir() {
        return hurtDir;
    }

    public float getDamage() {
        return damage;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return true;
    }

    @Override
    public boolean canBeCollidedWith() {
        return isAlive();
    }

    /** Hits add damage and shake the cart; past 40 damage it breaks (dropping itself unless hit by a creative player). */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isRemoved() || isInvulnerableTo(source)) return false;
        this.hurtDir = -hurtDir;
        this.hurtTime = 10;
        markHurt();
        this.damage += amount * 10.0F;
        if (source.isCreativePlayer() || damage > 40.0F) {
            ejectPassengers();
            if (!source.isCreativePlayer()) spawnAtLocation(new ItemStack(getDropItem()));
            discard();
        }
        return true;
    }

    private static boolean isRail(BlockState state) {
        return state.getBlock() instanceof BaseRailBlock;
    }

    /** The point on the rail at (or just under) the position, or null when there is no rail there. */
    public Vec3 getPos(double x, double y, double z) {
        BlockPos pos = BlockPos.containing(x, y, z);
        if (!isRail(level().getBlockState(pos))) pos = pos.below();
        if (!isRail(level().getBlockState(pos))) return null;
        // X and z stay as given and slopes are ignored; Minecraft moves the point onto the rail's
        // line and lifts it on sloped rails.
        return new Vec3(x, pos.getY() + 0.0625, z);
    }

    /** The rail point the given distance further along the cart's motion, or null off the rails. */
    public Vec3 getPosOffs(double x, double y, double z, double offset) {
        Vec3 motion = getDeltaMovement().horizontalDistanceSqr() > 1.0E-7 ? getDeltaMovement().normalize()
                : new Vec3(-Mth.sin(getYRot() * ((float) Math.PI / 180.0F)), 0.0, Mth.cos(getYRot() * ((float) Math.PI / 180.0F)));
        return getPos(x + motion.x * offset, y, z + motion.z * offset);
    }

    /** Rolls by the motion, each axis capped at the rail speed limit. */
    protected void moveAlongTrack(BlockPos pos, BlockState state) {
        this.resetFallDistance();
        double max = getMaxSpeedWithRail();
        Vec3 motion = getDeltaMovement();
        // Rail shape, slopes and powered rails are ignored here, where Minecraft steers the cart
        // along the rail and boosts it on powered ones.
        move(MoverType.SELF, new Vec3(Mth.clamp(motion.x, -max, max), 0.0, Mth.clamp(motion.z, -max, max)));
        applyNaturalSlowdown();
    }

    protected void comeOffTrack() {
        // Neither speed cap, ground friction nor gravity is applied here; Minecraft caps an
        // off-rail cart's speed, halves it on the ground and lets it fall.
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.95));
    }

    protected void applyNaturalSlowdown() {
        double drag = isVehicle() ? 0.997 : 0.96;
        setDeltaMovement(getDeltaMovement().multiply(drag, 0.0, drag));
    }

    @Override
    public void tick() {
        if (hurtTime > 0) hurtTime--;
        if (damage > 0.0F) damage--;
        super.tick();
        if (level().isClientSide) return;
        BlockPos pos = blockPosition();
        if (!isRail(level().getBlockState(pos)) && isRail(level().getBlockState(pos.below()))) pos = pos.below();
        BlockState state = level().getBlockState(pos);
        if (isRail(state)) {
            moveAlongTrack(pos, state);
        } else {
            comeOffTrack();
        }
        for (Entity passenger : getPassengers()) positionRider(passenger);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    public enum Type {
        RIDEABLE,
        FURNACE
    }
}
