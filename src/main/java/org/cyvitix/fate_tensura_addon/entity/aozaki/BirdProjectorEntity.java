package org.cyvitix.fate_tensura_addon.entity.aozaki;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The projector in flight: a bird that circles above a chosen prey for up to
 * {@value #LIFE_SECONDS} seconds, releasing an {@link EtherCatEntity} to attack it,
 * then flies back to its maker and returns as a
 * {@link org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems#BIRD_PROJECTOR} item.
 * <p>
 * It is allied to its maker and to every {@link EtherCatEntity}. Maker, prey and cat
 * are tracked by UUID and looked up each tick; if the maker is missing or in another
 * level, the bird drops as an item.
 */
public class BirdProjectorEntity extends PathfinderMob implements GeoEntity {

    /**
     * Lifetime check in tick() compares tickCount against 20 * LIFE_SECONDS, so 60 s gives 1200
     * ticks of hunting before the bird turns home.
     */
    public static final int LIFE_SECONDS = 60;
    /** Size of the released cat. */
    public static final float CAT_SIZE = 1.4F;
    /**
     * Passed straight to EtherCatEntity.cast with CAT_SIZE each time a cat is released.
     */
    public static final double CAT_DAMAGE = 10.0;
    /** Orbit radius above the prey. */
    public static final double CIRCLE = 5.0;

    private static final RawAnimation GLIDE = RawAnimation.begin().thenLoop("animation.bird_projector.glide");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    @Nullable private UUID maker;
    @Nullable private UUID prey;
    /**
     * Not written to save data. After a reload this is null, so the bird releases a fresh cat once
     * tickCount passes 20.
     */
    @Nullable private UUID cat;
    /** Lifetime over or prey gone: head back to the maker. */
    private boolean homing;
    /**
     * Counts homing ticks. It is not saved, so after a reload the 200-tick limit starts again.
     */
    private int homeTicks;

    public BirdProjectorEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 24.0)
            .add(Attributes.ARMOR, 4.0)
            .add(Attributes.MOVEMENT_SPEED, 0.3);
    }

    // ------------------------------------------------------------------
    // INIT
    // ------------------------------------------------------------------

    /** Records maker and prey and places the bird just ahead of the maker's eyes, facing the maker's heading. */
    public void launch(ServerPlayer maker, LivingEntity prey) {
        this.maker = maker.getUUID();
        this.prey = prey.getUUID();
        // The look angle is a unit vector, so the bird starts one block in front of the maker's
        // eyes.
        Vec3 spawn = maker.getEyePosition().add(maker.getLookAngle());
        this.moveTo(spawn.x, spawn.y, spawn.z, maker.getYRot(), 0.0F);
    }

    @Override
    protected void registerGoals() {
        // No AI: movement is fully scripted in tick().
    }

    // ------------------------------------------------------------------
    // FLIGHT SAFETY
    // ------------------------------------------------------------------

    @Override
    public boolean isNoGravity() {
        // Always true, whatever the stored no-gravity flag says.
        return true;
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        // The bird is allied to its maker and to the cats.
        if (maker != null && (other.getUUID().equals(maker) || other instanceof EtherCatEntity)) {
            return true;
        }
        return super.isAlliedTo(other);
    }

    // ------------------------------------------------------------------
    // FLIGHT LOOP
    // ------------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        // The lookup covers the whole server, so the same-level test below is what catches a maker
        // in another dimension.
        ServerPlayer owner = maker == null ? null : level.getServer().getPlayerList().getPlayer(maker);
        if (owner == null || owner.level() != level) {
            // Maker offline or in another level: drop as an item.
            drop(level);
            return;
        }

        // Prey that is unloaded, dead or not living counts as gone.
        LivingEntity foe = prey != null && level.getEntity(prey) instanceof LivingEntity l && l.isAlive() ? l : null;
        if (foe == null || this.tickCount > 20 * LIFE_SECONDS) {
            // Homing is latched. Nothing in tick() clears it, so a bird that turns home never
            // resumes the hunt.
            homing = true;
        }

        if (homing) {
            // Stays on for the rest of the bird's life, letting it fly through terrain to reach
            // the maker.
            this.noPhysics = true; // no block collision on the way home
            steer(owner.getEyePosition(), 0.8);
            // Returns once within 1.5 blocks, or after 200 homing ticks (10 s) even if still far
            // away.
            if (++homeTicks > 200 || this.position().distanceTo(owner.getEyePosition()) < 1.5) {
                ItemStack box = new ItemStack(AozakiItems.BIRD_PROJECTOR.get());
                // A full inventory rejects the stack, so it is dropped at the maker instead.
                if (!owner.addItem(box)) {
                    owner.drop(box, false);
                }
                level.playSound(null, owner.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0F, 1.2F);
                fadeCat(level);
                this.discard();
            }
            return;
        }

        // 0.08 rad per tick gives one lap in about 2π / 0.08 ≈ 79 ticks, roughly 4 s.
        double angle = this.tickCount * 0.08;
        // Circle of radius CIRCLE, centred 4 blocks above the top of the prey's bounding box.
        Vec3 orbit = foe.position().add(Math.cos(angle) * CIRCLE, foe.getBbHeight() + 4.0, Math.sin(angle) * CIRCLE);
        steer(orbit, 0.45);

        EtherCatEntity whisker = cat != null && level.getEntity(cat) instanceof EtherCatEntity e && e.isAlive() ? e : null;
        // No cat during the first second. A dead or missing cat is replaced on the next tick, and
        // a failed cast is retried every tick.
        if (whisker == null && this.tickCount > 20) {
            // Release the cat two blocks behind the prey.
            Vec3 caudal = foe.position().add(foe.getLookAngle().scale(-2.0));
            whisker = EtherCatEntity.cast(level, maker, caudal, CAT_SIZE, CAT_DAMAGE);
            if (whisker != null) {
                whisker.tieTo(this, 24.0, -1);
                cat = whisker.getUUID();
            }
        }
        if (whisker != null) {
            // Re-targeted every tick, so the cat keeps chasing the bird's prey.
            whisker.setTarget(foe);
        }
        if (this.tickCount % 30 == 0) {
            level.playSound(null, this.blockPosition(), SoundEvents.PHANTOM_FLAP, SoundSource.NEUTRAL, 0.4F, 1.5F);
        }
    }

    /**
     * Direct move towards a point, without the pathfinder; turns the bird to face
     * its horizontal heading.
     */
    private void steer(Vec3 point, double speed) {
        Vec3 toward = point.subtract(this.position());
        double len = toward.length();
        // Step length is capped at both speed and the remaining distance, so the bird never
        // overshoots. With len 10 and speed 0.8 the step is 0.8; with len 0.3 it is 0.3. Near-zero
        // lengths give no step, which avoids dividing by zero.
        Vec3 step = len < 1.0E-3 ? Vec3.ZERO : toward.scale(Math.min(speed, len) / len);
        // Half the old velocity is kept, so repeated steps settle at v = 0.5v + 0.6s, i.e. 1.2 ×
        // step. That is 0.96 blocks/tick when homing and 0.54 when orbiting.
        this.setDeltaMovement(this.getDeltaMovement().scale(0.5).add(step.scale(0.6)));
        // Steps under 0.01 blocks horizontally leave the yaw unchanged, so a mostly vertical move
        // keeps its heading.
        if (step.horizontalDistanceSqr() > 1.0E-4) {
            // Minecraft yaw has 0° facing +Z. A step of (0, 0, 1) gives 0°, and a step of (-1, 0,
            // 0) gives 90°.
            float yaw = (float) (Math.atan2(-step.x, step.z) * 180.0 / Math.PI);
            this.setYRot(yaw);
            this.yBodyRot = yaw;
        }
    }

    private void fadeCat(ServerLevel level) {
        if (cat != null && level.getEntity(cat) instanceof EtherCatEntity e) {
            e.fade();
        }
    }

    /** Drops the projector as an item, fades the cat and removes the bird. */
    private void drop(ServerLevel level) {
        this.spawnAtLocation(new ItemStack(AozakiItems.BIRD_PROJECTOR.get()));
        fadeCat(level);
        this.discard();
    }

    @Override
    public void die(DamageSource cause) {
        // Fading here keeps a killed bird from leaving its cat behind.
        super.die(cause);
        if (this.level() instanceof ServerLevel level) {
            fadeCat(level);
        }
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Never despawns by distance; the bird is removed only by its own return, drop or death.
        return false;
    }

    // ------------------------------------------------------------------
    // SAVE DATA
    // ------------------------------------------------------------------

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (maker != null) {
            tag.putUUID("Maker", maker);
        }
        if (prey != null) {
            tag.putUUID("Prey", prey);
        }
        // Only maker, prey and homing persist. The cat UUID and homeTicks are not saved.
        tag.putBoolean("Homing", homing);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.maker = tag.hasUUID("Maker") ? tag.getUUID("Maker") : null;
        this.prey = tag.hasUUID("Prey") ? tag.getUUID("Prey") : null;
        // A missing key reads as false, so the bird resumes hunting.
        this.homing = tag.getBoolean("Homing");
    }

    // ------------------------------------------------------------------
    // GECKOLIB
    // ------------------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "glide", 0, state -> state.setAndContinue(GLIDE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
