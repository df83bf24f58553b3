/*
 * Keeps a wheel of up to six discs circling each caster and turns them into homing shots. A static
 * list shared by all casters holds every disc; circling() prunes it and returns one caster's discs
 * still on the wheel, which add() uses to find a free slot and launch() uses to pick the discs to
 * fire. Each server tick a disc either moves to its orbit point or, once launched, steers toward a
 * foe ahead, strikes the first foe on its path, and is removed on that hit, on a block or when its
 * flight time runs out.
 */
package org.cyvitix.fate_tensura_addon.entity.altriacaster;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.altriacaster.BellMagic;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;

/**
 * A light disc. Up to {@value #MAX} discs orbit the caster at shoulder height;
 * {@link #launch} sends the whole wheel forward, each disc bending toward a foe in
 * front of it and striking the first one it touches.
 */
public class LightDiscEntity extends Projectile {

    /**
     * Synced so both sides know the disc has left the wheel; circling() skips flying discs, so a
     * launched disc frees its slot for add().
     */
    private static final EntityDataAccessor<Boolean> FLYING =
            SynchedEntityData.defineId(LightDiscEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Synced wheel position, 0 to MAX-1; orbit() turns it into an angle.
     */
    private static final EntityDataAccessor<Integer> SLOT =
            SynchedEntityData.defineId(LightDiscEntity.class, EntityDataSerializers.INT);

    /** Most discs on the wheel at once. */
    public static final int MAX = 6;
    // an unfired disc sits on the wheel this long, then dissipates
    public static final int LIFE = 1200;
    // a fired disc vanishes after this many ticks, so homing is not endless
    public static final int FLIGHT = 50;
    // flight speed, blocks/tick
    public static final double SPEED = 1.4D;

    /**
     * Flying discs stay listed until removed, and removed ones are pruned only when circling()
     * runs.
     */
    private static final List<LightDiscEntity> ALL = new ArrayList<>();

    private ManasSkillInstance instance;
    private float damage;
    /**
     * Ticks since launch, counted only in the flying branch of tick().
     */
    private int flight;
    /** One disc does one hit, not one hit a tick down the beam. */
    private final Set<UUID> hit = new HashSet<>();

    public LightDiscEntity(EntityType<? extends LightDiscEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(FLYING, false);
        builder.define(SLOT, 0);
    }

    public boolean flying() {
        return this.entityData.get(FLYING);
    }

    public int slot() {
        return this.entityData.get(SLOT);
    }

    // ==================== the wheel ====================

    private static List<LightDiscEntity> circling(LivingEntity caster) {
        ALL.removeIf(Entity::isRemoved);
        List<LightDiscEntity> out = new ArrayList<>();
        for (LightDiscEntity d : ALL) {
            if (d.getOwner() == caster && !d.flying()) out.add(d);
        }
        return out;
    }

    public static int count(LivingEntity caster) {
        return circling(caster).size();
    }

    /** Add one disc to the wheel. {@code false} once {@link #MAX} are circling. */
    public static boolean add(LivingEntity caster, ManasSkillInstance instance, float damage) {
        if (!(caster.level() instanceof ServerLevel level)) return false;
        // Marks taken slots so the lowest free one is filled; with slots 0, 1 and 3 circling, the
        // new disc gets slot 2.
        boolean[] used = new boolean[MAX];
        for (LightDiscEntity d : circling(caster)) used[d.slot()] = true;
        for (int s = 0; s < MAX; s++) {
            if (used[s]) continue;
            LightDiscEntity d = new LightDiscEntity(AllEntities.LIGHT_DISC.get(), level);
            d.setOwner(caster);
            d.instance = instance;
            d.damage = damage;
            // SLOT must be set before orbit() is called, since orbit() reads it for the starting
            // position.
            d.entityData.set(SLOT, s);
            d.setPos(d.orbit(caster, level.getGameTime()));
            level.addFreshEntity(d);
            ALL.add(d);
            return true;
        }
        // Reached when all MAX slots are taken, or when called on a client level (returned
        // earlier).
        return false;
    }

    /**
     * Send the whole wheel forward, the volley fanning slightly by slot. Returns
     * how many discs were launched.
     */
    public static int launch(LivingEntity caster) {
        int n = 0;
        Vec3 look = caster.getLookAngle();
        double yaw = Math.toRadians(caster.getYRot());
        // Horizontal vector at right angles to the caster's yaw, used to spread the volley
        // sideways.
        Vec3 side = new Vec3(Math.cos(yaw), 0.0D, Math.sin(yaw));
        for (LightDiscEntity d : circling(caster)) {
            d.entityData.set(FLYING, true);
            // Offsets run from -0.10 (slot 0) to +0.10 (slot 5) sideways to the heading before normalizing.
            Vec3 fan = look.add(side.scale((d.slot() - (MAX - 1) / 2.0D) * 0.04D)).normalize();
            d.setDeltaMovement(fan.scale(SPEED));
            n++;
        }
        return n;
    }

    private Vec3 orbit(LivingEntity caster, long now) {
        // Game time drives the spin, so a caster's discs turn together, each slot 60 degrees apart
        // (slot 3 sits at half a turn); radius is 1.6 blocks, height 1.0 plus a bob of up to 0.25.
        double a = now * 0.08D + slot() * Math.PI * 2.0D / MAX;
        return caster.position().add(Math.cos(a) * 1.6D, 1.0D + 0.25D * Math.sin(now * 0.10D + slot()),
                Math.sin(a) * 1.6D);
    }

    @Override
    public void tick() {
        super.tick();
        if (!(this.level() instanceof ServerLevel level)) return;
        // instance is set only by add(), so a disc made any other way is removed on its first
        // server tick.
        if (!(this.getOwner() instanceof LivingEntity caster) || !caster.isAlive()
                || caster.level() != level || instance == null) {
            this.discard();
            return;
        }

        if (!flying()) {
            // tickCount runs from spawn, so LIFE bounds time on the wheel only; flying discs are
            // bounded by FLIGHT instead.
            if (tickCount > LIFE) {
                this.discard();
                return;
            }
            this.setPos(orbit(caster, level.getGameTime()));
            return;
        }

        // At SPEED 1.4 this caps a shot at about 70 blocks of travel.
        if (++flight > FLIGHT) {
            this.discard();
            return;
        }

        // gentle seek: bend toward the nearest foe in front
        Vec3 pos = this.position();
        Vec3 vel = this.getDeltaMovement();
        LivingEntity aim = null;
        // Starting at 12 squared drops foes in the search box's corners beyond 12 blocks.
        double best = 12.0D * 12.0D;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(12.0D),
                e -> BellMagic.isFoe(caster, e) && !hit.contains(e.getUUID()))) {
            Vec3 to = e.getBoundingBox().getCenter().subtract(pos);
            // Skips foes more than about 66 degrees off the current heading.
            if (to.normalize().dot(vel.normalize()) < 0.4D) continue;
            if (to.lengthSqr() < best) {
                best = to.lengthSqr();
                aim = e;
            }
        }
        if (aim != null) {
            Vec3 want = aim.getBoundingBox().getCenter().subtract(pos).normalize();
            // Adds a quarter of a unit vector toward the aim and rescales to SPEED, so the disc
            // turns gradually while keeping its speed.
            vel = vel.add(want.scale(0.25D)).normalize().scale(SPEED);
        }
        Vec3 next = pos.add(vel);

        LivingEntity victim = level
                .getEntitiesOfClass(LivingEntity.class, new AABB(pos, next).inflate(0.6D),
                        e -> BellMagic.isFoe(caster, e) && hit.add(e.getUUID()))
                .stream().findFirst().orElse(null);
        if (victim != null) {
            BellMagic.strike(caster, instance, victim, damage);
            BellMagic.burst(level, BellMagic.GOLD, victim.getBoundingBox().getCenter());
            this.discard();
            return;
        }
        // Checked after foes, so a foe in front of a wall on the same segment is still struck;
        // Fluid.NONE lets discs pass through water.
        BlockHitResult block = level.clip(new ClipContext(pos, next,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (block.getType() != HitResult.Type.MISS) {
            BellMagic.burst(level, BellMagic.GOLD, block.getLocation());
            this.discard();
            return;
        }
        // Stored so the next tick reads the steered velocity back from getDeltaMovement().
        this.setDeltaMovement(vel);
        this.setPos(next);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return distance < 96.0D * 96.0D;
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
}
