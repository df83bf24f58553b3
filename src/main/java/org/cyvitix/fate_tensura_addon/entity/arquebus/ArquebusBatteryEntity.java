/*
 * Spawns and drives a floating block of guns that serves one owner. Line batteries trail behind
 * and above the owner, face where the owner looks, and fire only through fireBarrage. Formation
 * batteries circle the owner in rings, pick hostile targets on their own and fire volleys on a
 * cooldown. Gun count and column count are synced so every side lays out the same grid in
 * gunOffset and muzzles. The server discards a battery once its owner is gone or dead or its
 * lifetime runs out, so callers refresh it with keepAlive.
 */
package org.cyvitix.fate_tensura_addon.entity.arquebus;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.jetbrains.annotations.Nullable;

public class ArquebusBatteryEntity extends Entity {

    public static final int LINE_GUNS = 20;
    public static final int FORMATION_GUNS = 50;
    public static final int FORMATION_COLUMNS = 10;
    public static final int FORMATION_BATTERIES = 60;

    public static final float GUN_SCALE = 0.55F;
    /** Distance from a gun's grid position forward to its muzzle. */
    public static final double MUZZLE_DISTANCE = 0.7390625160187483;

    /** Grid spacing in blocks. */
    private static final double H_SPACING = 0.36;
    private static final double V_SPACING = 0.36;

    public enum Mode {
        LINE,
        FORMATION
    }

    /** Batteries per ring of the formation; the last ring takes any remainder. */
    private static final int[] RING_SIZES = {12, 20, 28};
    private static final double[] RING_RADIUS = {7.0, 11.0, 15.0};
    private static final double[] RING_HEIGHT = {3.0, 5.0, 7.0};
    private static final double TARGET_RANGE = 40.0;
    private static final int FORMATION_FIRE_INTERVAL = 60;

    private static final EntityDataAccessor<Integer> GUNS =
            SynchedEntityData.defineId(ArquebusBatteryEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> COLUMNS =
            SynchedEntityData.defineId(ArquebusBatteryEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LAST_FIRE =
            SynchedEntityData.defineId(ArquebusBatteryEntity.class, EntityDataSerializers.INT);

    @Nullable
    private UUID ownerId;
    private Mode mode = Mode.LINE;
    private int slot;
    private int lifetime;
    private int fireCooldown;
    @Nullable
    private LivingEntity target;

    /**
     * Turns off physics and gravity, so the battery only moves through the setPos calls in tick.
     */
    public ArquebusBatteryEntity(EntityType<?> type, Level level) {
        super((EntityType<?>) type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public static ArquebusBatteryEntity summonLine(ServerLevel level, LivingEntity owner, int line) {
        // A lifetime of 10 ticks means a line battery is discarded about 10 ticks after keepAlive
        // stops being called.
        ArquebusBatteryEntity battery = create(level, owner, Mode.LINE, line, LINE_GUNS, LINE_GUNS, 10);
        level.addFreshEntity(battery);
        return battery;
    }

    public static ArquebusBatteryEntity summonFormation(ServerLevel level, LivingEntity owner,
            int slot, int lifetime) {
        ArquebusBatteryEntity battery = create(level, owner, Mode.FORMATION, slot,
                FORMATION_GUNS, FORMATION_COLUMNS, lifetime);
        // Staggers the first volley by slot so batteries do not all fire on the same tick; slot 5
        // waits 20 + 35 = 55 ticks and slot 10 waits 20 + 70 % 60 = 30.
        battery.fireCooldown = 20 + (slot * 7) % FORMATION_FIRE_INTERVAL;
        level.addFreshEntity(battery);
        return battery;
    }

    private static ArquebusBatteryEntity create(ServerLevel level, LivingEntity owner, Mode mode,
            int slot, int guns, int columns, int lifetime) {
        ArquebusBatteryEntity battery =
                new ArquebusBatteryEntity(AllEntities.ARQUEBUS_BATTERY.get(), level);
        battery.ownerId = owner.getUUID();
        battery.mode = mode;
        battery.slot = slot;
        battery.lifetime = lifetime;
        battery.getEntityData().set(GUNS, guns);
        battery.getEntityData().set(COLUMNS, columns);
        // The battery starts at its target spot, so it does not glide in from the world origin on
        // its first tick.
        Vec3 start = battery.desiredPosition(owner);
        battery.moveTo(start.x, start.y, start.z, owner.getYRot(), owner.getXRot());
        return battery;
    }

    public boolean isOwnedBy(Entity entity) {
        // A battery with no owner id matches no entity.
        return entity.getUUID().equals(ownerId);
    }

    public Mode getMode() {
        return this.mode;
    }

    public void keepAlive(int ticks) {
        // Only ever extends the remaining lifetime, never shortens it.
        this.lifetime = Math.max(this.lifetime, ticks);
    }

    public int getGuns() {
        return this.entityData.get(GUNS);
    }

    public int getColumns() {
        // Clamped to at least 1, because gunOffset divides by and takes the remainder of the
        // column count.
        return Math.max(1, this.entityData.get(COLUMNS));
    }

    public int getLastFire() {
        return this.entityData.get(LAST_FIRE);
    }

    /**
     * Centres a grid around the battery; for 50 guns in 10 columns, index 23 is column 3, row 2,
     * giving x = (3 - 4.5) * 0.36 = -0.54 and y = 0. Odd rows shift back half a spacing in z, so
     * index 13 gets z = -0.18. With 20 guns in 20 columns there is one row spanning x = -3.42 to
     * 3.42.
     */
    public static Vec3 gunOffset(int index, int guns, int columns) {
        int rows = (guns + columns - 1) / columns;
        int col = index % columns;
        int row = index / columns;
        double x = (col - (columns - 1) / 2.0) * H_SPACING;
        double y = (row - (rows - 1) / 2.0) * V_SPACING;
        double z = (row % 2) * -(V_SPACING / 2);
        return new Vec3(x, y, z);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(GUNS, LINE_GUNS);
        builder.define(COLUMNS, LINE_GUNS);
        // Starts far in the past, so a new battery does not count as having just fired.
        builder.define(LAST_FIRE, -1000);
    }

    @Override
    public void tick() {
        super.tick();
        // All movement, targeting and firing run on the server; the client sees the synced
        // position and data.
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        LivingEntity owner = this.ownerId == null ? null
                : level.getEntity(this.ownerId) instanceof LivingEntity living ? living : null;
        // The lifetime counts down only while the owner is present, since the check stops early
        // when the owner is missing.
        if (owner == null || !owner.isAlive() || --this.lifetime <= 0) {
            this.discard();
            return;
        }
        Vec3 desired = desiredPosition(owner);
        // Closes half the gap to the desired spot each tick in line mode and a quarter in
        // formation mode.
        Vec3 next = this.position().lerp(desired, this.mode == Mode.LINE ? 0.5 : 0.25);
        float yaw;
        float pitch;
        if (this.mode == Mode.LINE) {
            yaw = owner.getYHeadRot();
            pitch = owner.getXRot();
        } else {
            tickFormationTarget(level, owner);
            if (this.target != null) {
                Vec3 to = this.target.getBoundingBox().getCenter().subtract(next);
                yaw = (float) (Mth.atan2(to.z, to.x) * 57.2957763671875) - 90.0F;
                pitch = (float) -(Mth.atan2(to.y, Math.sqrt(to.x * to.x + to.z * to.z))
                        * 57.2957763671875);
            } else {
                Vec3 out = next.subtract(owner.position());
                yaw = (float) (Mth.atan2(out.z, out.x) * 57.2957763671875) - 90.0F;
                pitch = 0.0F;
            }
        }
        this.setPos(next.x, next.y, next.z);
        // Turns 35% of the way toward the new facing each tick instead of snapping to it.
        this.setYRot(Mth.rotLerp(0.35F, this.getYRot(), yaw));
        this.setXRot(Mth.rotLerp(0.35F, this.getXRot(), pitch));
        if (this.mode == Mode.FORMATION && --this.fireCooldown <= 0) {
            // The cooldown resets to 60 to 69 ticks even when there is no target, so a target
            // found later waits for the next volley.
            this.fireCooldown = FORMATION_FIRE_INTERVAL + this.random.nextInt(10);
            if (this.target != null) {
                ArquebusVolley.fireAt(level, this, owner, muzzles(), this.target, getGuns());
                markFired(level);
            }
        }
    }

    private Vec3 desiredPosition(LivingEntity owner) {
        if (this.mode == Mode.LINE) {
            Vec3 forward = Vec3.directionFromRotation(0.0F, owner.getYHeadRot());
            // For slot 2 this is 2 + 2.8 = 4.8 blocks behind the owner's head direction and 1.9 +
            // 1.6 = 3.5 blocks up.
            return owner.position()
                    .add(forward.scale(-(2.0 + this.slot * 1.4)))
                    .add(0.0, 1.9 + this.slot * 0.8, 0.0);
        }
        int ring = 0;
        int index = this.slot;
        // Walks the slot through the rings; slot 35 skips 12 and then 20, which leaves index 3 on
        // ring 2. The last ring takes every slot past 32, whatever its size.
        while (ring < RING_SIZES.length - 1 && index >= RING_SIZES[ring]) {
            index -= RING_SIZES[ring];
            ring++;
        }
        // Even rings turn one way and odd rings the other, by 0.004 radians per tick.
        double direction = (ring % 2 == 0) ? 1.0 : -1.0;
        double angle = Math.PI * 2 * index / RING_SIZES[ring]
                + direction * this.tickCount * 0.004;
        return owner.position().add(Math.cos(angle) * RING_RADIUS[ring],
                RING_HEIGHT[ring],
                Math.sin(angle) * RING_RADIUS[ring]);
    }

    private void tickFormationTarget(ServerLevel level, LivingEntity owner) {
        // A target is dropped once it dies or strays more than TARGET_RANGE from the owner.
        boolean stale = this.target == null || !this.target.isAlive()
                || this.target.distanceToSqr(owner) > TARGET_RANGE * TARGET_RANGE;
        // A valid target has its line of sight checked again only every 20 ticks.
        if (!stale && this.tickCount % 20 != 0) {
            return;
        }
        if (!stale && ArquebusVolley.hasLineOfSight(level, this.position(),
                this.target.getBoundingBox().getCenter(), this)) {
            return;
        }
        // Picks the candidate nearest this battery, not the owner, that it can see. The search box
        // is a cube around the owner, and no target is set if none qualify.
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class,
                owner.getBoundingBox().inflate(TARGET_RANGE),
                entity -> ArquebusVolley.isHostile(owner, entity))) {
            double dist = candidate.distanceToSqr(this);
            if (dist < bestDist && ArquebusVolley.hasLineOfSight(level, this.position(),
                    candidate.getBoundingBox().getCenter(), this)) {
                best = candidate;
                bestDist = dist;
            }
        }
        this.target = best;
    }

    public void fireBarrage(ServerLevel level, LivingEntity owner,
            double spreadYawDeg, double spreadPitchDeg, double range) {
        ArquebusVolley.fireBarrage(level, this, owner, muzzles(),
                owner.getLookAngle(), spreadYawDeg, spreadPitchDeg, range);
        markFired(level);
    }

    public int getLine() {
        return this.slot;
    }

    private void markFired(ServerLevel level) {
        // Game time is narrowed to int for the synced field.
        this.entityData.set(LAST_FIRE, (int) level.getGameTime());
    }

    public Vec3[] muzzles() {
        int guns = getGuns();
        int columns = getColumns();
        Vec3 forward = Vec3.directionFromRotation(this.getXRot(), this.getYRot());
        // Right stays level because it uses yaw only, and up is its cross product with forward, so
        // the grid tilts with pitch.
        Vec3 right = Vec3.directionFromRotation(0.0F, this.getYRot() + 90.0F);
        Vec3 up = right.cross(forward);
        Vec3[] muzzles = new Vec3[guns];
        for (int i = 0; i < guns; i++) {
            Vec3 o = gunOffset(i, guns, columns);
            // Each muzzle sits at the gun's grid offset plus MUZZLE_DISTANCE along forward.
            muzzles[i] = this.position()
                    .add(right.scale(o.x))
                    .add(up.scale(o.y))
                    .add(forward.scale(o.z + MUZZLE_DISTANCE));
        }
        return muzzles;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // Widens the culling box, since the guns stand up to a few blocks outside the entity's own
        // box.
        return this.getBoundingBox().inflate(3.0);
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
}
