// Stand-in for Minecraft's AbstractArrow: a falling projectile that hits for speed x base damage and sticks in blocks.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Moves the arrow each tick by its own motion and turns a hit into damage or into sticking in a
 * block, while subclasses supply the item it yields when picked up; the fields here are what it
 * saves and loads.
 */
public abstract class AbstractArrow extends Projectile {
    protected boolean inGround;
    protected int inGroundTime;
    public Pickup pickup = Pickup.DISALLOWED;
    private int life;
    private double baseDamage = 2.0;
    private boolean critArrow;
    private ItemStack pickupItemStack = getDefaultPickupItem();
    private ItemStack firedFromWeapon;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level,
                            ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        this(type, level);
        this.pickupItemStack = pickupItemStack.copy();
        this.firedFromWeapon = firedFromWeapon == null ? null : firedFromWeapon.copy();
        setPos(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level,
                            ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        this(type, owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), level, pickupItemStack, firedFromWeapon);
        setOwner(owner);
        if (owner instanceof net.minecraft.world.entity.player.Player) this.pickup = Pickup.ALLOWED;
    }

    protected abstract ItemStack getDefaultPickupItem();

    public ItemStack getPickupItemStackOrigin() {
        return pickupItemStack;
    }

    public ItemStack getWeaponItem() {
        return firedFromWeapon;
    }

    public double getBaseDamage() {
        return baseDamage;
    }

    public void setBaseDamage(double baseDamage) {
        this.baseDamage = baseDamage;
    }

    public boolean isCritArrow() {
        return critArrow;
    }

    public void setCritArrow(boolean critArrow) {
        this.critArrow = critArrow;
    }

    public boolean isNoPhysics() {
        return noPhysics;
    }

    public void setNoPhysics(boolean noPhysics) {
        this.noPhysics = noPhysics;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    /** Flies along its motion (slowed by drag, pulled by gravity), hitting what is in the way; in the ground it waits a minute and goes. */
    @Override
    public void tick() {
        super.tick();
        // Unlike Minecraft, an arrow stuck here stays stuck even when its block goes, where the
        // real one starts falling again.
        if (inGround && !noPhysics) {
            inGroundTime++;
            if (!level().isClientSide && ++life >= 1200) discard();
            return;
        }
        inGroundTime = 0;
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS && !(noPhysics && hit.getType() == HitResult.Type.BLOCK)
                && !net.neoforged.neoforge.event.EventHooks.onProjectileImpact(this, hit)) {
            hitTargetOrDeflectSelf(hit);
            if (isRemoved() || inGround) return;
        }
        Vec3 motion = getDeltaMovement();
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        // Drag is 0.99 everywhere in this stub, while Minecraft slows an arrow in water much more.
        Vec3 next = motion.scale(0.99);
        setDeltaMovement(next.x, next.y - getGravity(), next.z);
        if (motion.lengthSqr() > 1.0E-7) {
            setYRot((float) (Mth.atan2(motion.x, motion.z) * 180.0F / (float) Math.PI));
            setXRot((float) (Mth.atan2(motion.y, motion.horizontalDistance()) * 180.0F / (float) Math.PI));
        }
    }

    /** Deals ceil(speed x base damage) (more when critical); bounces back if the hit did not land. */
    @Override
    protected void onHitEntity(EntityHitResult result) {
        // This stub sets no fire and has no piercing, unlike Minecraft's arrows.
        Entity target = result.getEntity();
        int damage = Mth.ceil(Mth.clamp(getDeltaMovement().length() * baseDamage, 0.0, Integer.MAX_VALUE));
        if (critArrow) damage = (int) Math.min((long) random.nextInt(damage / 2 + 2) + damage, Integer.MAX_VALUE);
        Entity owner = getOwner();
        DamageSource source = damageSources().arrow(this, owner != null ? owner : this);
        if (owner instanceof LivingEntity living) living.setLastHurtMob(target);
        if (target.hurt(source, damage)) {
            if (target instanceof LivingEntity living) doPostHurtEffects(living);
            discard();
        } else {
            // A slow bounced arrow stays in this stub, while Minecraft drops or removes it on the
            // server.
            setDeltaMovement(getDeltaMovement().scale(-0.1));
            setYRot(getYRot() + 180.0F);
            this.yRotO += 180.0F;
        }
    }

    protected void doPostHurtEffects(LivingEntity target) {
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        Vec3 at = result.getLocation();
        Vec3 back = getDeltaMovement().normalize().scale(0.05);
        setPos(at.x - back.x, at.y - back.y, at.z - back.z);
        setDeltaMovement(Vec3.ZERO);
        this.inGround = true;
        setCritArrow(false);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putShort("life", (short) life);
        tag.putBoolean("inGround", inGround);
        tag.putByte("pickup", (byte) pickup.ordinal());
        tag.putDouble("damage", baseDamage);
        tag.putBoolean("crit", critArrow);
        if (!pickupItemStack.isEmpty()) tag.put("item", pickupItemStack.save(registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.life = tag.getShort("life");
        this.inGround = tag.getBoolean("inGround");
        this.pickup = Pickup.values()[Math.min(tag.getByte("pickup"), Pickup.values().length - 1)];
        if (tag.contains("damage")) this.baseDamage = tag.getDouble("damage");
        this.critArrow = tag.getBoolean("crit");
        if (tag.contains("item")) this.pickupItemStack = ItemStack.parseOptional(registryAccess(), tag.getCompound("item"));
    }

    public enum Pickup {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY
    }
}
