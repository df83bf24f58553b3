/*
 * Spawns a GeckoLib-animated maw entity in one of two modes and drives it only on the server tick.
 * open launches a tethered maw from a sealed box: it walks outward along a direction for up to 32
 * ticks, holds for 16, heads back over 18, then asks the box to close. burst creates a free maw
 * that chases the nearest prey within a 12-block leash of its anchor for 400 ticks, then returns
 * and is discarded. In both modes bite hits nearby prey every four ticks, and footing keeps
 * movement on walkable ground; none of this state is saved.
 */
package org.cyvitix.fate_tensura_addon.entity.aozaki;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.magus.MagecraftHelper;
import org.cyvitix.fate_tensura_addon.magus.aozaki.SealedBoxBlockEntity;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;
import org.cyvitix.fate_tensura_addon.registry.particle.FateColoredParticleOptions;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class DemonMawEntity extends Entity implements GeoEntity {

    /**
     * Tethered phases in ticks: outward 1–32, hold 33–48, return 49–66, so the maw is discarded on
     * tick 67.
     */
    public static final int OUT_TICKS = 32;
    public static final int HOLD_TICKS = 16;
    public static final int BACK_TICKS = 18;
    public static final int BITE_TICKS = 4;
    /**
     * At 0.6 per step, 16 blocks takes 27 successful steps (travelled reaches 16.2), which fits
     * inside the 32 outward ticks.
     */
    public static final double REACH = 16.0;
    public static final double SPEED = 0.6;
    public static final double JAWS = 3.5;
    /**
     * Flat bite damage; BITE_SHARE adds a share of max health, e.g. a 500-health target takes 120
     * + 15 = 135.
     */
    public static final double BITE = 120.0;
    public static final double BITE_SHARE = 0.03;

    private static final Vector3f FLESH = new Vector3f(0.95F, 0.2F, 0.5F);
    private static final Vector3f DARK = new Vector3f(0.55F, 0.05F, 0.2F);

    private static final RawAnimation DEVOUR = RawAnimation.begin()
            .thenPlay("animation.demon_maw.burst")
            .thenLoop("animation.demon_maw.devour");

    /**
     * Synced block position so clients can compute boxMouth; for a free maw it holds the block
     * containing the anchor.
     */
    private static final EntityDataAccessor<BlockPos> BOX =
            SynchedEntityData.defineId(DemonMawEntity.class, EntityDataSerializers.BLOCK_POS);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    @Nullable
    private LivingEntity owner;
    @Nullable
    private BlockPos box;
    private Vec3 dir = new Vec3(0, 0, 1);
    private double travelled;


    /**
     * Chooses the mode in tick: true means hunt around anchor, false means the out, hold and back
     * cycle tied to box.
     */
    private boolean free;

    private Vec3 anchor = Vec3.ZERO;

    public static final int FREE_TICKS = 400;
    private static final double LEASH = 12.0;

    private static final int CLIMB = 3;

    public DemonMawEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /**
     * Starts a tethered maw 0.8 blocks out from the box's bottom centre, turned to face dir.
     */
    public static void open(ServerLevel level, LivingEntity owner, BlockPos box, Vec3 dir, Direction facing) {
        DemonMawEntity maw = AllEntities.DEMON_MAW.get().create(level);
        if (maw == null) return;
        maw.owner = owner;
        maw.box = box.immutable();
        maw.entityData.set(BOX, maw.box);
        // A near-zero direction (length squared under 0.0001) cannot be normalized, so the
        // facing's normal is used instead.
        maw.dir = dir.lengthSqr() < 0.0001 ? Vec3.atLowerCornerOf(facing.getNormal()) : dir.normalize();

        Vec3 at = Vec3.atBottomCenterOf(box).add(maw.dir.scale(0.8));
        // Yaw is atan2(-x, z) in degrees: dir (0,0,1) gives 0, dir (1,0,0) gives -90.
        maw.moveTo(at.x, at.y, at.z, (float) (Math.atan2(-maw.dir.x, maw.dir.z) * 180 / Math.PI), 0);
        level.addFreshEntity(maw);

        level.playSound(null, at.x, at.y, at.z,
                SoundEvents.WARDEN_ROAR, SoundSource.PLAYERS, 1.4F, 1.4F);
    }

    /**
     * Owner may be null here; with no owner every other living entity counts as prey and bites use
     * plain magic damage.
     */
    public static void burst(ServerLevel level, @Nullable LivingEntity owner, Vec3 at) {
        DemonMawEntity maw = AllEntities.DEMON_MAW.get().create(level);
        if (maw == null) return;
        maw.owner = owner;
        maw.free = true;
        maw.anchor = at;
        maw.entityData.set(BOX, BlockPos.containing(at));
        maw.moveTo(at.x, at.y, at.z, level.random.nextFloat() * 360F, 0);
        level.addFreshEntity(maw);

        level.playSound(null, at.x, at.y, at.z,
                SoundEvents.WARDEN_ROAR, SoundSource.HOSTILE, 1.6F, 1.2F);
        level.sendParticles(new FateColoredParticleOptions(AllParticles.FATE_GLOW.get(), FLESH, 1.2F),
                at.x, at.y + 0.5, at.z, 30, 0.5, 0.4, 0.5, 0.1);
    }

    /**
     * Rejects dead entities, the owner, simulacra and creative or spectator players, and alliance
     * is checked in both directions.
     */
    private boolean prey(LivingEntity e) {
        if (!e.isAlive() || e == owner || e instanceof SimulacrumEntity) return false;
        if (e instanceof Player p && (p.isCreative() || p.isSpectator())) return false;
        return owner == null || (!e.isAlliedTo(owner) && !owner.isAlliedTo(e));
    }

    // Next position of a free maw: chase the nearest prey within the leash, or head back to the anchor once its time is up.
    @Nullable
    private Vec3 hunt(ServerLevel level) {
        // Past FREE_TICKS the maw stops hunting and moves 0.9 per tick straight back, ignoring
        // terrain.
        if (tickCount > FREE_TICKS) {
            Vec3 home = anchor.subtract(position());
            if (home.length() < 1.2) return null;
            return position().add(home.normalize().scale(SPEED * 1.5));
        }

        LivingEntity target = null;
        double best = Double.MAX_VALUE;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(anchor, anchor).inflate(LEASH), this::prey)) {
            double d = e.distanceToSqr(this);
            if (d < best) {
                best = d;
                target = e;
            }
        }
        Vec3 goal = target != null ? target.position() : anchor;
        Vec3 to = goal.subtract(position()).multiply(1, 0, 1);
        // The distance is measured flat (y zeroed), so prey directly above or below within one
        // block stops movement.
        if (to.length() < 1.0) return null;
        dir = to.normalize();
        setYRot((float) (Math.atan2(-dir.x, dir.z) * 180 / Math.PI));

        Vec3 step = position().add(dir.scale(SPEED));
        // Unlike the flat goal distance, the leash check is full 3D, and a step that would cross
        // it is simply skipped for this tick.
        if (step.distanceTo(anchor) > LEASH) return null;
        Double y = footing(level, step, getY());
        return y == null ? null : new Vec3(step.x, y, step.z);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(BOX, BlockPos.ZERO);
    }

    public Vec3 boxMouth() {
        return Vec3.atBottomCenterOf(entityData.get(BOX)).add(0, 0.55, 0);
    }

    /**
     * Free maws have no box, so their own position is returned; the tethered path only reaches
     * this with box set.
     */
    private Vec3 boxAt() {
        return box == null ? position() : Vec3.atBottomCenterOf(box);
    }

    @Override
    public void tick() {
        super.tick();
        if (!(this.level() instanceof ServerLevel level)) return;

        // Breaking the box or replacing its block entity makes the tethered branch below discard
        // the maw at once.
        boolean boxStands = box != null && level.getBlockEntity(box) instanceof SealedBoxBlockEntity;

        if (free) {
            // A free maw is removed 40 ticks after its hunt ends even if it never reaches within
            // 1.2 of the anchor.
            if (tickCount > FREE_TICKS + 40
                    || (tickCount > FREE_TICKS && position().distanceTo(anchor) < 1.2)) {
                level.playSound(null, getX(), getY(), getZ(),
                        SoundEvents.SLIME_SQUISH, SoundSource.HOSTILE, 1.2F, 0.5F);
                this.discard();
                return;
            }
            Vec3 next = hunt(level);
            if (next != null) setPos(next.x, next.y, next.z);
            bite(level);
            return;
        }

        // Owner is never saved or restored, so a tethered maw without one ends immediately; the
        // box is closed only if it still stands.
        if (owner == null || !boxStands || tickCount > OUT_TICKS + HOLD_TICKS + BACK_TICKS) {
            if (boxStands && level.getBlockEntity(box) instanceof SealedBoxBlockEntity be) {
                be.closeAfterFeeding();
            }
            level.playSound(null, getX(), getY(), getZ(),
                    SoundEvents.CHEST_CLOSE, SoundSource.PLAYERS, 1.2F, 0.5F);
            this.discard();
            return;
        }

        Vec3 next = null;
        // A step that finds no footing does not count towards travelled, so blocked terrain holds
        // the maw in place while ticks run out.
        if (tickCount <= OUT_TICKS && travelled < REACH) {
            Vec3 step = position().add(dir.scale(SPEED));
            Double y = footing(level, step, getY());
            if (y != null) {
                next = new Vec3(step.x, y, step.z);
                travelled += SPEED;
            }
        } else if (tickCount > OUT_TICKS + HOLD_TICKS) {
            // Return speed covers the remaining distance by tick 66 but never drops below SPEED:
            // at tick 49 with 10 blocks left, 10/17 ≈ 0.59, so 0.6 is used.
            Vec3 home = boxAt().subtract(position());
            next = home.length() < 1.2 ? boxAt()
                    : position().add(home.normalize().scale(Math.max(SPEED, home.length()
                    / Math.max(1, (OUT_TICKS + HOLD_TICKS + BACK_TICKS) - tickCount))));
        }
        if (next != null) setPos(next.x, next.y, next.z);
        bite(level);
    }

    /**
     * Runs on ticks 4, 8, 12 and so on; the search box is inflated by 5.5, then each target is
     * checked against the jaw radius plus half its width.
     */
    private void bite(ServerLevel level) {
        if (tickCount < BITE_TICKS || tickCount % BITE_TICKS != 0) return;
        Vec3 jaws = position().add(0, 0.8, 0).add(dir.scale(1.0));
        for (LivingEntity prey : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(jaws, jaws).inflate(JAWS + 2.0), this::prey)) {
            Vec3 to = prey.getBoundingBox().getCenter().subtract(jaws);
            // For a 0.6-wide player the reach is 3.5 + 0.3 = 3.8 blocks from the jaws point.
            if (to.length() > JAWS + prey.getBbWidth() * 0.5) continue;

            // Clearing the hurt cooldown lets every four-tick bite land even though the normal
            // invulnerability window is longer.
            prey.invulnerableTime = 0;
            prey.hurt(owner == null
                            ? damageSources().magic()
                            : MagecraftHelper.source(null, owner, this, TensuraDamageTypes.MAGIC_GENERIC, 0),
                    (float) (BITE + prey.getMaxHealth() * BITE_SHARE));
            // The push points from prey toward the jaws, dragging targets into the mouth with a
            // slight lift.
            Vec3 pull = to.normalize().scale(-0.4);
            prey.push(pull.x, 0.05, pull.z);
            prey.hurtMarked = true;
        }
        // The eating sound plays on every bite tick, even when nothing was in reach.
        level.playSound(null, getX(), getY(), getZ(),
                SoundEvents.GENERIC_EAT, SoundSource.PLAYERS, 1.2F, 0.5F);
    }

    // Finds a free two-block space at p, climbing up to CLIMB blocks, then drops to the ground below it.
    @Nullable
    private static Double footing(ServerLevel level, Vec3 p, double fromY) {
        // The small offset keeps a y of exactly 64.0 from flooring to 63 through rounding; base is
        // the block row the maw stands in.
        int base = (int) Math.floor(fromY + 0.01);
        for (int up = 0; up <= CLIMB; up++) {
            BlockPos feet = BlockPos.containing(p.x, base + up, p.z);
            // Both the feet block and the one above must have empty collision shapes, giving a
            // two-block-tall opening.
            if (solid(level, feet) || solid(level, feet.above())) continue;
            for (int down = 0; down <= CLIMB + 3; down++) {
                // Returns the top of the first solid block found below, e.g. feet at 64 with
                // ground at 63 gives 64.0.
                if (solid(level, feet.below(down + 1))) return feet.getY() - (double) down;
            }
            // With no ground within seven blocks the maw drops at most six blocks this step.
            return feet.getY() - 6.0;
        }
        // All four heights from base to base+3 blocked means a wall too tall to climb, so the
        // caller does not move.
        return null;
    }

    private static boolean solid(ServerLevel level, BlockPos pos) {
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    /**
     * Returning false keeps the maw out of chunk saves, which is why the save and load hooks can
     * stay empty.
     */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Plays the burst animation once and then loops devour for the rest of the entity's life.
        controllers.add(new AnimationController<>(this, "devour", 0, state -> state.setAndContinue(DEVOUR)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
