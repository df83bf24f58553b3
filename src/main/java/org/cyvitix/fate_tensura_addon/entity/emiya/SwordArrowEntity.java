/*
 * Fires a sword item as an arrow, choosing the Hrunting entity type when the sword is Hrunting and
 * keeping a copy of the sword in synced data. Each server tick, a projected copy whose
 * Projection.until time has passed fades and is discarded. A hound (Hrunting) then skips normal
 * flight: hunt turns off gravity and physics, keeps a prey id under PREY in persistent data, picks
 * new prey through ArrowHoming.retarget when none is alive, and steers straight at it. On reaching
 * the prey it calls onHitEntity, which adds an explosion-damage burst around the impact. Non-hound
 * arrows just leave crit particles.
 */
package org.cyvitix.fate_tensura_addon.entity.emiya;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.entity.arjuna.ArrowHoming;
import org.cyvitix.fate_tensura_addon.magus.emiya.Projection;
import org.cyvitix.fate_tensura_addon.registry.emiya.EmiyaItems;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/** A sword fired as an arrow; the Hrunting variant hunts down its prey and bursts on hit. */
public class SwordArrowEntity extends AbstractArrow {
    /**
     * Defaults to an iron sword until a constructor sets the fired sword.
     */
    private static final EntityDataAccessor<ItemStack> SWORD =
            SynchedEntityData.defineId(SwordArrowEntity.class, EntityDataSerializers.ITEM_STACK);
    /** Hrunting's hound: acquisition range, turn rate, and burst blast. */
    public static final double HOUND_RANGE = 64;
    public static final double HOUND_TURN = 0.35;
    public static final double HOUND_BURST = 0.5;
    public static final double HOUND_RADIUS = 2.5;
    public static final double HOUND_SPEED = 2.6;
    public static final int HOUND_TICKS = 400; // flight cap in ticks
    public static final String PREY = "fate_hrunting_prey";

    public SwordArrowEntity(EntityType<? extends SwordArrowEntity> type, Level level) {
        super(type, level);
    }

    public SwordArrowEntity(Level level, LivingEntity owner, ItemStack sword, @Nullable ItemStack bow) {
        // The item decides the entity type, so a Hrunting sword always becomes a HRUNTING_ARROW
        // and hound() stays true for it.
        this(sword.is(EmiyaItems.HRUNTING.get())
                ? AllEntities.HRUNTING_ARROW.get() : AllEntities.SWORD_ARROW.get(), level, owner, sword, bow);
    }

    public SwordArrowEntity(EntityType<? extends SwordArrowEntity> type, Level level,
                            LivingEntity owner, ItemStack sword, @Nullable ItemStack bow) {
        super(type, owner, level, sword, bow);
        // A copy, so later changes to the caller's stack do not alter the arrow's sword.
        this.entityData.set(SWORD, sword.copy());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SWORD, new ItemStack(Items.IRON_SWORD));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // The pickup item saved by the arrow is the fired sword, so it restores SWORD on load.
        this.entityData.set(SWORD, this.getPickupItemStackOrigin().copy());
    }

    /**
     * Synced value; hound() reads it, so the SWORD restore on load decides whether a loaded arrow
     * keeps hunting.
     */
    public ItemStack sword() {
        return this.entityData.get(SWORD);
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        return new ItemStack(Items.IRON_SWORD);
    }

    @Override
    public void tick() {
        super.tick();
        if (!(this.level() instanceof ServerLevel level)) return;
        ItemStack sword = this.getPickupItemStackOrigin();
        // until gives the game time at which the copy expires; at or past it the arrow fades
        // wherever it is, grounded or flying.
        if (Projection.isCopy(sword) && Projection.until(sword) <= level.getGameTime()) {
            Projection.fadeFx(level, this.getX(), this.getY(), this.getZ());
            this.discard();
            return;
        }
        // Hounds return here, so they never get the crit trail.
        if (this.hound()) {
            hunt(level);
            return;
        }
        if (!this.inGround && this.tickCount % 2 == 0) {
            level.sendParticles(ParticleTypes.CRIT, this.getX(), this.getY(), this.getZ(), 1, 0, 0, 0, 0);
        }
    }

    public void setPrey(@Nullable Entity prey) {
        // Null is ignored, so the previous prey id stays in place.
        if (prey != null) this.getPersistentData().putInt(PREY, prey.getId());
    }

    private void hunt(ServerLevel level) {
        this.setNoGravity(true);
        this.setNoPhysics(true);
        // retarget is used only to choose a target: the id it leaves under fate_homing_target is
        // read, cleared and moved to PREY, so the key is never kept past this method.
        this.getPersistentData().remove("fate_homing_target");
        Entity prey = this.getPersistentData().contains(PREY)
                ? level.getEntity(this.getPersistentData().getInt(PREY)) : null;
        // A new search happens only when the prey is missing or dead and the owner is a living
        // entity.
        if ((prey == null || !prey.isAlive()) && this.getOwner() instanceof LivingEntity owner) {
            ArrowHoming.retarget(this, owner, HOUND_RANGE, HOUND_TURN);
            prey = this.getPersistentData().contains("fate_homing_target")
                    ? level.getEntity(this.getPersistentData().getInt("fate_homing_target")) : null;
            this.getPersistentData().remove("fate_homing_target");
            this.setPrey(prey);
        }
        level.sendParticles(HOUND_TRAIL, this.getX(), this.getY(), this.getZ(),
                3, 0.06, 0.06, 0.06, 0);
        // With no live prey, the arrow keeps searching each tick until tick 60 and then fades.
        // Example: prey lost at tick 30 means retries until tick 61, then fade. With prey, it
        // flies until tick 400.
        if (this.tickCount > HOUND_TICKS || prey == null || !prey.isAlive()) {
            if (this.tickCount > HOUND_TICKS || this.tickCount > 60) { // no prey found in time: fade out
                Projection.fadeFx(level, this.getX(), this.getY(), this.getZ());
                this.discard();
            }
            return;
        }
        Vec3 to = prey.getBoundingBox().getCenter().subtract(this.position());
        // Never slower than 2.6 blocks per tick, but keeps any higher speed it already has.
        double speed = Math.max(HOUND_SPEED, this.getDeltaMovement().length());
        // Counts as a hit when the prey is within one tick of travel plus its width, e.g. 2.6 +
        // 0.6 = 3.2 blocks.
        if (to.length() <= speed + prey.getBbWidth()) {
            // Places the arrow 0.3 blocks short of the prey's center along the approach, so the
            // hit and the burst happen at the prey.
            this.setPos(prey.getBoundingBox().getCenter().subtract(to.normalize().scale(0.3)));
            this.onHitEntity(new EntityHitResult(prey));
            if (!this.isRemoved()) this.discard();
            return;
        }
        this.setDeltaMovement(to.normalize().scale(speed));
        // Both flags make the server send the changed velocity to clients.
        this.hurtMarked = true;
        this.hasImpulse = true;
    }

    private static final DustParticleOptions HOUND_TRAIL =
            new DustParticleOptions(new Vector3f(0.85f, 0.08f, 0.08f), 1.2f);

    public boolean hound() {
        return this.sword().is(EmiyaItems.HRUNTING.get());
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        // Captured before the super call, which can change or zero the arrow's motion. Example:
        // base damage 2 at speed 2.6 gives 5.2, so each burst victim takes 2.6.
        float base = (float) (this.getBaseDamage() * this.getDeltaMovement().length());
        super.onHitEntity(hit);
        if (this.hound() && this.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.EXPLOSION, this.getX(), this.getY(), this.getZ(),
                    2, 0.3, 0.3, 0.3, 0);
            level.sendParticles(HOUND_TRAIL, this.getX(), this.getY(), this.getZ(), 30, 1, 1, 1, 0.1);
            level.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1, 1.3f);
            // The burst box reaches 2.5 blocks around the arrow and skips the owner, the entity
            // already hit and dead entities.
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    this.getBoundingBox().inflate(HOUND_RADIUS),
                    candidate -> candidate != this.getOwner() && candidate != hit.getEntity()
                            && candidate.isAlive())) {
                e.hurt(this.damageSources().explosion(this, this.getOwner()), base * (float) HOUND_BURST);
            }
        }
    }
}
