/*
 * Each gate entity finds its twin by UUID in a saved world on every tick and closes when its time
 * is up, or after 100 ticks without a twin. On the server it keeps nearby chunks loaded and, once
 * the twin exists and 10 ticks have passed, scans a thin slab across its face. An entity in the
 * slab is carried to the twin, mirrored sideways, placed on the matching face and given a rotated
 * velocity. A per-entity cooldown in persistent data stops immediate re-entry. Closing either gate
 * closes both.
 */
package org.cyvitix.fate_tensura_addon.entity.tohsaka;

import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.realitymarble.RealityMarbleManager;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;

/**
 * One mouth of a kaleidoscope gate. Two mouths are linked by each other's entity id and world;
 * living entities and items stepping through one come out of the other, re-faced to its heading.
 * The gate closes when its time runs out, or when no twin has been found after a short while.
 */
public class KaleidoscopeGateEntity extends Entity {

    /**
     * Half the gate's width in blocks; the hit box is twice this wide and HEIGHT tall.
     */
    public static final float HALF_WIDTH = 1.0F;
    public static final float HEIGHT = 3.0F;

    private static final EntityDataAccessor<Integer> OPENED = SynchedEntityData.defineId(KaleidoscopeGateEntity.class, EntityDataSerializers.INT);
    /**
     * Key in an entity's persistent data holding the game time before which it may not pass
     * through a gate again.
     */
    private static final String COOLDOWN = "fate_gate_cooldown";

    private UUID twin;
    private UUID owner;
    private ResourceKey<Level> twinWorld;
    /**
     * Game time at which the gate shuts. It is 0 if setup was never called or the saved tag has
     * none, and then the gate closes on its first server tick.
     */
    private long closesAt;

    public KaleidoscopeGateEntity(EntityType<? extends KaleidoscopeGateEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /**
     * Must be called before the gate starts ticking. Setting yRotO together with the yaw keeps the
     * first frame from turning in from 0.
     */
    public void setup(UUID owner, UUID twin, ResourceKey<Level> twinWorld, long closesAt, float yaw) {
        this.owner = owner;
        this.twin = twin;
        this.twinWorld = twinWorld;
        this.closesAt = closesAt;
        this.setYRot(yaw);
        this.yRotO = yaw;
    }

    public UUID owner() { return owner; }

    public int age() { return tickCount; }

    /**
     * Unit facing vector in the horizontal plane: yaw 0 gives (0, 0, 1), and yaw 90 gives (-1, 0,
     * 0).
     */
    public Vec3 forward() {
        float r = getYRot() * Mth.DEG_TO_RAD;
        return new Vec3(-Mth.sin(r), 0.0, Mth.cos(r));
    }

    /**
     * forward rotated a quarter turn about the vertical; at yaw 0 this is (-1, 0, 0).
     */
    private Vec3 right() {
        Vec3 f = forward();
        return new Vec3(-f.z, 0.0, f.x);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OPENED, 0);
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return EntityDimensions.fixed(HALF_WIDTH * 2, HEIGHT);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            // On about half of client ticks, one mote spawns at a random point on an ellipse 2
            // wide and 3 tall in the gate's plane and drifts out along forward.
            if (random.nextInt(2) == 0) {
                double a = random.nextDouble() * Math.PI * 2;
                Vec3 p = position().add(right().scale(Math.cos(a) * HALF_WIDTH)).add(0, HEIGHT / 2.0 + Math.sin(a) * HEIGHT / 2.0, 0);
                level().addParticle(AllParticles.PRISM_MOTE.get(), p.x, p.y, p.z, forward().x * 0.6, 0.2, forward().z * 0.6);
            }
            return;
        }
        ServerLevel level = (ServerLevel) level();
        // Keep the chunks around this mouth loaded while it is open.
        if (tickCount % 20 == 1) {
            level.getChunkSource().addRegionTicket(TicketType.PORTAL, new ChunkPos(blockPosition()), 3, blockPosition());
        }
        KaleidoscopeGateEntity other = twin();
        if (level.getGameTime() >= closesAt || (tickCount > 100 && other == null)) {
            close(); // expired, or the twin never showed up
            return;
        }
        // Nothing passes during the first 10 ticks, or while the twin cannot be found.
        if (other == null || tickCount < 10) return;

        if (tickCount % 30 == 0) {
            level.playSound(null, blockPosition(), SoundEvents.BEACON_AMBIENT, SoundSource.BLOCKS, 0.8f, 1.6f);
        }
        Vec3 f = forward(), r = right();
        // This coarse 4 by 4 box is only a prefilter; the exact opening is tested per entity
        // below.
        AABB zone = new AABB(getX() - 2, getY(), getZ() - 2, getX() + 2, getY() + HEIGHT, getZ() + 2);
        long now = level.getGameTime();
        for (Entity e : level.getEntitiesOfClass(Entity.class, zone, e ->
                (e instanceof LivingEntity || e instanceof ItemEntity) && e.isAlive() && !e.isSpectator()
                        && !e.isPassenger() && e.getPersistentData().getLong(COOLDOWN) <= now)) {
            Vec3 rel = e.position().subtract(position());
            double depth = rel.dot(f);
            double side = rel.dot(r);
            // The opening is a slab 0.9 deep, 2 wide along right(), and from 0.5 below the base to
            // 0.5 below the top.
            if (Math.abs(depth) > 0.45 || Math.abs(side) > HALF_WIDTH || rel.y < -0.5 || rel.y > HEIGHT - 0.5) continue;
            // The sign of depth chooses the side of the twin the body comes out on.
            pass(e, other, side, rel.y, depth >= 0);
        }
    }

    private void pass(Entity e, KaleidoscopeGateEntity other, double side, double up, boolean fromFront) {
        Vec3 of = other.forward(), or = other.right();
        // Place the body at the other mouth at the same height, mirrored sideways, on the matching face,
        // and turn its velocity by the difference in heading.
        Vec3 out = other.position().add(or.scale(-side)).add(0, Math.max(0, up), 0).add(of.scale(fromFront ? 1.3 : -1.3));
        // The extra 180 degrees makes walking into one face come out moving away from the twin.
        // With equal yaws, velocity (vx, vy, vz) becomes (-vx, vy, -vz).
        float turn = other.getYRot() - this.getYRot() + 180.0f;
        Vec3 v = e.getDeltaMovement();
        double c = Math.cos(turn * Mth.DEG_TO_RAD), s = Math.sin(turn * Mth.DEG_TO_RAD);
        Vec3 nv = new Vec3(v.x * c - v.z * s, v.y, v.x * s + v.z * c);
        long cd = level().getGameTime() + 30;
        e.getPersistentData().putLong(COOLDOWN, cd);
        ServerLevel to = (ServerLevel) other.level();
        RealityMarbleManager.teleport(e, to, out, e.getYRot() + turn, e.getXRot());
        // Players and entities that are still present keep their reference; otherwise the moved
        // entity is looked up by UUID in the destination level.
        Entity moved = (e instanceof ServerPlayer || !e.isRemoved()) ? e : to.getEntity(e.getUUID());
        if (moved != null) {
            // The cooldown is stamped again using the destination level's clock, because the twin
            // checks against its own level's game time.
            moved.getPersistentData().putLong(COOLDOWN, to.getGameTime() + 30);
            moved.setDeltaMovement(nv);
            moved.hurtMarked = true;
        }
        to.playSound(null, out.x, out.y, out.z, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.2f, 0.8f);
    }

    /**
     * Resolved fresh on each call. Returns null when either link field is unset, when there is no
     * server or twin world, or when the twin is not a live gate.
     */
    private KaleidoscopeGateEntity twin() {
        if (twin == null || twinWorld == null || getServer() == null) return null;
        ServerLevel world = getServer().getLevel(twinWorld);
        return world != null && world.getEntity(twin) instanceof KaleidoscopeGateEntity g && g.isAlive() ? g : null;
    }

    public void close() {
        if (isRemoved()) return;
        KaleidoscopeGateEntity other = twin();
        if (level() instanceof ServerLevel level) {
            level.playSound(null, blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 1.0f, 1.4f);
        }
        // Discarding before closing the twin stops the mutual recursion: the twin's own twin()
        // lookup then finds this gate dead and returns null.
        discard();
        if (other != null) {
            // Closing either end closes both.
            other.close();
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false; // it closes by its own clock or by close(), not by being struck
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double d) {
        // Visible up to 128 blocks away.
        return d < 128.0 * 128.0;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Twin")) twin = tag.getUUID("Twin");
        if (tag.hasUUID("Owner")) owner = tag.getUUID("Owner");
        // twinWorld is only replaced when the stored text parses as a resource location.
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("TwinWorld"));
        if (id != null) twinWorld = ResourceKey.create(Registries.DIMENSION, id);
        closesAt = tag.getLong("ClosesAt");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (twin != null) tag.putUUID("Twin", twin);
        if (owner != null) tag.putUUID("Owner", owner);
        if (twinWorld != null) tag.putString("TwinWorld", twinWorld.location().toString());
        tag.putLong("ClosesAt", closesAt);
    }
}
