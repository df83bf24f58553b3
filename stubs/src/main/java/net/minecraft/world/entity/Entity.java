// Stand-in for Minecraft's Entity: position, motion, rotation, box, riding, tags, saved data and ticking.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

/**
 * Holds an entity's position, motion, rotation, box, riding links, tags and saved data in plain
 * fields. Its move runs a simplified block collision, and its tick only records last tick's
 * position and counts fire down. Several members below do less than Minecraft's Entity, as their
 * comments say.
 */
public abstract class Entity extends net.neoforged.neoforge.attachment.AttachmentHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    private EntityDimensions dimensions;
    private AABB bb;
    public int tickCount;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    public boolean hurtMarked;
    public int invulnerableTime;
    public boolean hasImpulse;
    public boolean noPhysics;
    public boolean noCulling;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public float fallDistance;
    private boolean onGround;
    private int remainingFireTicks;
    private int ticksFrozen;
    private int airSupply = 300;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private Component customName;
    private boolean customNameVisible;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean silent;
    private Pose pose = Pose.STANDING;
    private java.util.Collection<ItemEntity> capturedDrops;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type == null ? EntityDimensions.scalable(0.6F, 1.8F) : type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        builder.define(DATA_SHARED_FLAGS_ID, (byte) 0);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0.0, 0.0, 0.0);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    /** Called by SynchedEntityData whenever a value changes. */
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    // ---- identity ----

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public MinecraftServer getServer() {
        return level == null ? null : level.getServer();
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public int getId() {
        return id;
    }

    /** Takes the id the server gave the entity (the client's copy of an entity has the server's id). */
    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public RandomSource getRandom() {
        return random;
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    // ---- names ----

    public Component getName() {
        Component custom = getCustomName();
        return custom != null ? custom : getTypeName();
    }

    protected Component getTypeName() {
        return type == null ? Component.literal(getClass().getSimpleName()) : type.getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    // ---- position and box ----

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    /** The height at this fraction of the bounding box, from the feet. */
    public double getY(double fraction) {
        return position.y + getBbHeight() * fraction;
    }

    public double getX(double fraction) {
        return position.x + getBbWidth() * fraction;
    }

    public double getZ(double fraction) {
        return position.z + getBbWidth() * fraction;
    }

    public double getRandomX(double spread) {
        return getX((2.0 * random.nextDouble() - 1.0) * spread);
    }

    public double getRandomY() {
        return getY(random.nextDouble());
    }

    public double getRandomZ(double spread) {
        return getZ((2.0 * random.nextDouble() - 1.0) * spread);
    }

    public int getBlockX() {
        return Mth.floor(position.x);
    }

    public int getBlockY() {
        return Mth.floor(position.y);
    }

    public int getBlockZ() {
        return Mth.floor(position.z);
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    public BlockPos getOnPos() {
        return BlockPos.containing(position.x, position.y - 0.2, position.z);
    }

    public net.minecraft.world.level.ChunkPos chunkPosition() {
        return new net.minecraft.world.level.ChunkPos(blockPosition());
    }

    /** Position between last tick's and this tick's, for rendering. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()), Mth.lerp(partialTick, zo, getZ()));
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.bb = makeBoundingBox();
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.xo = this.xOld = x;
        this.yo = this.yOld = y;
        this.zo = this.zOld = z;
        setYRot(yRot);
        setXRot(xRot);
        this.yRotO = yRot;
        this.xRotO = xRot;
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    public void moveTo(Vec3 pos) {
        moveTo(pos.x, pos.y, pos.z);
    }

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z);
    }

    /** Moves into the given level (leaving the old one) at the given place; true when the entity got there. */
    public boolean teleportTo(ServerLevel target, double x, double y, double z,
                              Set<net.minecraft.world.entity.RelativeMovement> relatives, float yRot, float xRot) {
        // The relatives set is ignored, so coordinates and angles are always taken as absolute,
        // where Minecraft adds relative ones to the current values. Minecraft also moves a
        // non-player entity into another level as a new copy and removes this one.
        if (target != level) {
            stopRiding();
            ejectPassengers();
            this.level = target;
            target.addFreshEntity(this);
            onChangedLevel();
        }
        moveTo(x, y, z, yRot, xRot);
        return true;
    }

    /** Called after the entity moved into another level. */
    protected void onChangedLevel() {
    }

    /**
     * Moves by the given amount as far as the collision boxes of the blocks in the way let the box
     * go (straight through everything with noPhysics). Blocked sideways, it steps up onto a ledge
     * no higher than maxUpStep while on the ground; a blocked fall lands it, and motion stops along
     * each blocked axis. A block holding the entity scales the move; the block underfoot scales the
     * motion left sideways.
     */
    public void move(MoverType type, Vec3 delta) {
        if (noPhysics) {
            setPos(getX() + delta.x, getY() + delta.y, getZ() + delta.z);
            return;
        }
        // A block that holds the entity (makeStuckInBlock) scales this one move down and stops it.
        if (stuckSpeedMultiplier.lengthSqr() > 1.0E-7) {
            delta = delta.multiply(stuckSpeedMultiplier.x, stuckSpeedMultiplier.y, stuckSpeedMultiplier.z);
            this.stuckSpeedMultiplier = Vec3.ZERO;
            setDeltaMovement(Vec3.ZERO);
        }
        Vec3 moved = collide(delta);
        setPos(getX() + moved.x, getY() + moved.y, getZ() + moved.z);
        boolean blockedX = Math.abs(delta.x - moved.x) > 1.0E-5;
        boolean blockedZ = Math.abs(delta.z - moved.z) > 1.0E-5;
        this.horizontalCollision = blockedX || blockedZ;
        this.verticalCollision = delta.y != moved.y;
        setOnGround(verticalCollision && delta.y < 0.0);
        checkFallDamage(moved.y, onGround, getBlockStateOn(), getOnPos());
        Vec3 motion = getDeltaMovement();
        float speedFactor = getBlockSpeedFactor();
        setDeltaMovement((blockedX ? 0.0 : motion.x) * speedFactor, verticalCollision ? 0.0 : motion.y, (blockedZ ? 0.0 : motion.z) * speedFactor);
        // Minecraft's move also plays step sounds and sets the entity alight from lava or fire
        // blocks; nothing of that happens here.
        if (onGround && !isSteppingCarefully()) getBlockStateOn().getBlock().stepOn(level, getOnPos(), getBlockStateOn(), this);
        if (!isIgnoringBlockTriggers()) checkInsideBlocks();
    }

    /** Each block the box is inside of reacts to the entity (entityInside). */
    protected void checkInsideBlocks() {
        AABB box = getBoundingBox().inflate(-1.0E-7);
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX, box.maxY, box.maxZ)))
            level.getBlockState(pos).entityInside(level, pos.immutable(), this);
    }

    /** How high a ledge the entity walks up without jumping; plain entities climb none. */
    public float maxUpStep() {
        return 0.0F;
    }

    /** The part of delta the box can move before a block stops it, with a step up when that gets further. */
    private Vec3 collide(Vec3 delta) {
        AABB box = getBoundingBox();
        float step = maxUpStep();
        List<AABB> walls = blockCollisions(box.expandTowards(delta).expandTowards(0.0, step, 0.0));
        Vec3 moved = collideBoxes(delta, box, walls);
        boolean landing = onGround || delta.y < 0.0 && moved.y != delta.y;
        if (step <= 0.0F || !landing || delta.x == moved.x && delta.z == moved.z) return moved;
        Vec3 up = collideBoxes(new Vec3(0.0, step, 0.0), box, walls);
        Vec3 across = collideBoxes(new Vec3(delta.x, 0.0, delta.z), box.move(up), walls);
        Vec3 down = collideBoxes(new Vec3(0.0, Math.min(delta.y, 0.0) - up.y, 0.0), box.move(up).move(across), walls);
        Vec3 stepped = up.add(across).add(down);
        return stepped.horizontalDistanceSqr() > moved.horizontalDistanceSqr() ? stepped : moved;
    }

    /** The collision boxes, in world space, of the blocks the region touches. */
    private List<AABB> blockCollisions(AABB region) {
        List<AABB> out = new ArrayList<>();
        net.minecraft.world.phys.shapes.CollisionContext context = net.minecraft.world.phys.shapes.CollisionContext.of(this);
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int x = Mth.floor(region.minX - 1.0E-7); x <= Mth.floor(region.maxX + 1.0E-7); x++)
            for (int y = Mth.floor(region.minY - 1.0E-7); y <= Mth.floor(region.maxY + 1.0E-7); y++)
                for (int z = Mth.floor(region.minZ - 1.0E-7); z <= Mth.floor(region.maxZ + 1.0E-7); z++) {
                    at.set(x, y, z);
                    net.minecraft.world.level.block.state.BlockState state = level.getBlockState(at);
                    if (state.isAir()) continue;
                    for (AABB part : state.getCollisionShape(level, at, context).toAabbs()) out.add(part.move(at));
                }
        return out;
    }

    /** Clips delta against the walls: first up or down, then along the longer and then the shorter horizontal axis. */
    private static Vec3 collideBoxes(Vec3 delta, AABB box, List<AABB> walls) {
        double y = clip(walls, box, delta.y, 1);
        box = box.move(0.0, y, 0.0);
        boolean xFirst = Math.abs(delta.x) >= Math.abs(delta.z);
        double first = clip(walls, box, xFirst ? delta.x : delta.z, xFirst ? 0 : 2);
        box = xFirst ? box.move(first, 0.0, 0.0) : box.move(0.0, 0.0, first);
        double second = clip(walls, box, xFirst ? delta.z : delta.x, xFirst ? 2 : 0);
        return xFirst ? new Vec3(first, y, second) : new Vec3(second, y, first);
    }

    /** How far of d the box can move along the axis (0 x, 1 y, 2 z) before touching a wall that overlaps it on the other two. */
    private static double clip(List<AABB> walls, AABB box, double d, int axis) {
        if (d == 0.0) return 0.0;
        double[] lo = {box.minX, box.minY, box.minZ};
        double[] hi = {box.maxX, box.maxY, box.maxZ};
        for (AABB wall : walls) {
            double[] wlo = {wall.minX, wall.minY, wall.minZ};
            double[] whi = {wall.maxX, wall.maxY, wall.maxZ};
            boolean overlaps = true;
            for (int other = 0; other < 3; other++) {
                if (other != axis && (whi[other] <= lo[other] + 1.0E-7 || wlo[other] >= hi[other] - 1.0E-7)) overlaps = false;
            }
            if (!overlaps) continue;
            if (d > 0.0 && wlo[axis] >= hi[axis] - 1.0E-7) d = Math.min(d, wlo[axis] - hi[axis]);
            else if (d < 0.0 && whi[axis] <= lo[axis] + 1.0E-7) d = Math.max(d, whi[axis] - lo[axis]);
        }
        return d;
    }

    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        setPos(x, y, z);
        setRot(yRot, xRot);
    }

    public void lerpHeadTo(float yaw, int steps) {
        setYHeadRot(yaw);
    }

    /** The stand-in sends no position packets, so there is no packet codec to resync. */
    protected void syncPacketPositionCodec(double x, double y, double z) {
    }

    /** Moves and turns one of the remaining steps of the way toward the target. */
    protected void lerpPositionAndRotationStep(int steps, double x, double y, double z, double yRot, double xRot) {
        double t = 1.0 / steps;
        setPos(Mth.lerp(t, getX(), x), Mth.lerp(t, getY(), y), Mth.lerp(t, getZ(), z));
        setRot(getYRot() + (float) (Mth.wrapDegrees(yRot - getYRot()) * t), (float) Mth.lerp(t, getXRot(), xRot));
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type == null ? EntityDimensions.scalable(0.6F, 1.8F) : type.getDimensions();
    }

    public final AABB getBoundingBox() {
        return bb;
    }

    public void setBoundingBox(AABB box) {
        this.bb = box;
    }

    protected AABB makeBoundingBox() {
        return dimensions.makeBoundingBox(position);
    }

    public AABB getBoundingBoxForCulling() {
        return getBoundingBox();
    }

    /** Takes the size from getDimensions (until then the type's size holds) and rebuilds the box around the same feet. */
    public void refreshDimensions() {
        this.dimensions = getDimensions(getPose());
        this.bb = makeBoundingBox();
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public float getEyeHeight() {
        return dimensions.eyeHeight();
    }

    public double getEyeY() {
        return getY() + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public Vec3 getEyePosition(float partialTick) {
        Vec3 at = getPosition(partialTick);
        return new Vec3(at.x, at.y + getEyeHeight(), at.z);
    }

    public float getPickRadius() {
        return 0.0F;
    }

    public boolean shouldRenderAtSqrDistance(double distance) {
        AABB box = getBoundingBox();
        double size = (box.getXsize() + (box.maxY - box.minY) + box.getZsize()) / 3.0 * 64.0;
        return distance < size * size;
    }

    // ---- motion ----

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
        this.hasImpulse = true;
    }

    /** Pushes the two entities apart along the horizontal line between them. */
    public void push(Entity other) {
        if (isPassengerOfSameVehicle(other) || other.noPhysics || noPhysics) return;
        double dx = other.getX() - getX();
        double dz = other.getZ() - getZ();
        double d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d < 0.01) return;
        d = Math.sqrt(d);
        dx = dx / d * Math.min(1.0, 1.0 / d) * 0.05;
        dz = dz / d * Math.min(1.0, 1.0 / d) * 0.05;
        if (!isVehicle() && isPushable()) push(-dx, 0.0, -dz);
        if (!other.isVehicle() && other.isPushable()) other.push(dx, 0.0, dz);
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public final double getGravity() {
        return isNoGravity() ? 0.0 : getDefaultGravity();
    }

    public void resetFallDistance() {
        this.fallDistance = 0.0F;
    }

    /**
     * Does nothing here, while Minecraft's base version passes the fall on to each passenger.
     */
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    /** Called after moving: on landing the fall distance is spent as fall damage, while falling it grows. */
    protected void checkFallDamage(double y, boolean onGround, net.minecraft.world.level.block.state.BlockState state, BlockPos pos) {
        // The damage goes straight to causeFallDamage with multiplier 1. Minecraft passes it
        // through the landed block's fallOn, so farmland, hay bales and slime blocks change the
        // outcome there but not here.
        if (onGround) {
            if (fallDistance > 0.0F) causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            resetFallDistance();
        } else if (y < 0.0) {
            fallDistance -= (float) y;
        }
    }

    public net.minecraft.world.level.block.state.BlockState getBlockStateOn() {
        return level.getBlockState(getOnPos());
    }

    // ---- rotation ----

    public float getYRot() {
        return yRot;
    }

    /**
     * Any value is stored, NaN and infinity included, where Minecraft discards a rotation that is
     * not finite; setXRot below behaves the same.
     */
    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    protected void setRot(float yRot, float xRot) {
        setYRot(yRot % 360.0F);
        setXRot(xRot % 360.0F);
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setYBodyRot(float yBodyRot) {
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? getYRot() : Mth.lerp(partialTick, yRotO, getYRot());
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? getXRot() : Mth.lerp(partialTick, xRotO, getXRot());
    }

    public Vec3 getViewVector(float partialTick) {
        return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick));
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    public Direction getDirection() {
        return Direction.from2DDataValue(Mth.floor(getYRot() / 90.0 + 0.5) & 3);
    }

    /** Turns this entity to face the given point. */
    public void lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES ? getEyePosition() : position();
        double dx = target.x - from.x;
        double dy = target.y - from.y;
        double dz = target.z - from.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        setXRot(Mth.wrapDegrees((float) -(Mth.atan2(dy, horizontal) * 180.0F / (float) Math.PI)));
        setYRot(Mth.wrapDegrees((float) (Mth.atan2(dz, dx) * 180.0F / (float) Math.PI) - 90.0F));
        setYHeadRot(getYRot());
        this.xRotO = getXRot();
        this.yRotO = getYRot();
    }

    // ---- state flags ----

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isInvisible() {
        return getSharedFlag(FLAG_INVISIBLE);
    }

    public void setInvisible(boolean invisible) {
        setSharedFlag(FLAG_INVISIBLE, invisible);
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /** Invulnerable entities ignore damage unless the source bypasses invulnerability. */
    public boolean isInvulnerableTo(DamageSource source) {
        // Only removal and the invulnerable flag count here. Minecraft also lets creative players
        // hurt invulnerable entities and makes fire-immune entities ignore fire damage.
        return isRemoved() || invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isShiftKeyDown() {
        return getSharedFlag(FLAG_SHIFT_KEY_DOWN);
    }

    public void setShiftKeyDown(boolean down) {
        setSharedFlag(FLAG_SHIFT_KEY_DOWN, down);
    }

    public boolean isCrouching() {
        return pose == Pose.CROUCHING;
    }

    public boolean isSprinting() {
        return getSharedFlag(FLAG_SPRINTING);
    }

    public void setSprinting(boolean sprinting) {
        setSharedFlag(FLAG_SPRINTING, sprinting);
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
        refreshDimensions();
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean canBeHitByProjectile() {
        return isAlive() && isPickable();
    }

    public boolean isPushable() {
        return false;
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean canCollideWith(Entity other) {
        return other.canBeCollidedWith() && !isPassengerOfSameVehicle(other);
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean fireImmune() {
        return type != null && type.fireImmune();
    }

    public boolean shouldBeSaved() {
        return removalReason == null || removalReason.shouldSave();
    }

    /** The team the server's scoreboard has this entity on (by its scoreboard name), or null; none off the server. */
    public net.minecraft.world.scores.Team getTeam() {
        MinecraftServer server = getServer();
        // Minecraft reads the level's scoreboard, so a client sees teams too; here there is never
        // a team without a server.
        return server == null ? null : server.getScoreboard().getPlayersTeam(getScoreboardName());
    }

    /** What the scoreboard knows the entity by: its UUID (a player's name, for a player). */
    public String getScoreboardName() {
        return getUUID().toString();
    }

    /** Entities on the same team are allied. */
    public boolean isAlliedTo(Entity other) {
        net.minecraft.world.scores.Team team = getTeam();
        return team != null && team.isAlliedTo(other.getTeam());
    }

    /** Plain entities have no owner; ownable ones override. */
    public boolean isOwnedBy(LivingEntity entity) {
        return false;
    }

    /** NeoForge: whether landing from this fall tramples the block (farmland); big enough living entities may. */
    public boolean canTrample(net.minecraft.world.level.block.state.BlockState state, BlockPos pos, float fallDistance) {
        // There is no mob-griefing check here, unlike NeoForge, which asks whether a non-player
        // entity may grief before it tramples.
        return this instanceof LivingEntity && fallDistance > 0.5F && level.random.nextFloat() < fallDistance - 0.5F
                && getBbWidth() * getBbWidth() * getBbHeight() > 0.512F;
    }

    public boolean is(Entity other) {
        return other == this;
    }

    public boolean isInvisibleTo(Player player) {
        if (player.isSpectator()) return false;
        net.minecraft.world.scores.Team team = getTeam();
        return (team == null || player.getTeam() != team) && isInvisible();
    }

    // ---- fire, freezing, air ----

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void igniteForSeconds(float seconds) {
        igniteForTicks(Mth.floor(seconds * 20.0F));
    }

    public void igniteForTicks(int ticks) {
        if (remainingFireTicks < ticks) setRemainingFireTicks(ticks);
    }

    public void clearFire() {
        setRemainingFireTicks(0);
    }

    public boolean isOnFire() {
        // Only the fire counter counts here. In Minecraft a client also sees fire through the
        // synced on-fire flag, which this stub never defines.
        return !fireImmune() && remainingFireTicks > 0;
    }

    public boolean displayFireAnimation() {
        return isOnFire() && !isSpectator();
    }

    public int getTicksFrozen() {
        return ticksFrozen;
    }

    public void setTicksFrozen(int ticks) {
        this.ticksFrozen = ticks;
    }

    public int getTicksRequiredToFreeze() {
        return 140;
    }

    public boolean canFreeze() {
        return true;
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int air) {
        this.airSupply = air;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    /** True when the block at the feet holds water. */
    public boolean isInWater() {
        // Only the fluid in the block at the feet counts, while Minecraft updates water contact
        // from the whole bounding box each tick. isInLava and getFluidHeight below likewise look
        // at blocks when called rather than reading per-tick fluid heights.
        return level != null && level.getFluidState(blockPosition()).is(net.minecraft.tags.FluidTags.WATER);
    }

    /** In water, or out in the rain under open sky (the stand-in has no bubble columns). */
    public boolean isInWaterRainOrBubble() {
        return isInWater() || level != null && level.isRainingAt(blockPosition());
    }

    /** Brightness at the eyes, 0 to 1; the stand-in has no light engine, so only open sky gives light (full by day, dim at night). */
    public float getLightLevelDependentMagicValue() {
        if (level == null) return 0.0F;
        int light = level.canSeeSky(BlockPos.containing(getX(), getEyeY(), getZ())) ? (level.isDay() ? 15 : 4) : 0;
        return light / 15.0F;
    }

    /** How deep the given fluid reaches up this entity's box, in blocks; 0 when not in it. */
    public double getFluidHeight(net.minecraft.tags.TagKey<net.minecraft.world.level.material.Fluid> fluid) {
        double depth = 0.0;
        for (int y = getBlockY(); y <= Mth.floor(getY() + getBbHeight()); y++) {
            BlockPos at = BlockPos.containing(getX(), y, getZ());
            net.minecraft.world.level.material.FluidState state = level.getFluidState(at);
            if (!state.is(fluid)) break;
            depth = y + state.getHeight(level, at) - getY();
        }
        return Math.max(0.0, depth);
    }

    public boolean isUnderWater() {
        return level != null && level.getFluidState(BlockPos.containing(getX(), getEyeY(), getZ())).is(net.minecraft.tags.FluidTags.WATER);
    }

    public boolean isInLava() {
        if (level == null) return false;
        net.minecraft.world.level.material.FluidState fluid = level.getFluidState(blockPosition());
        return fluid.is(net.minecraft.world.level.material.Fluids.LAVA) || fluid.is(net.minecraft.world.level.material.Fluids.FLOWING_LAVA);
    }

    /** True when a solid block fills the space at the eyes. */
    public boolean isInWall() {
        if (noPhysics || level == null) return false;
        BlockPos eyes = BlockPos.containing(getX(), getEyeY(), getZ());
        return level.getBlockState(eyes).isCollisionShapeFullBlock(level, eyes);
    }

    // ---- damage ----

    /** Plain entities take no damage; LivingEntity and the add-on's own entities override. */
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        markHurt();
        return false;
    }

    protected void markHurt() {
        this.hurtMarked = true;
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public void thunderHit(ServerLevel level, LightningBolt bolt) {
        // Only sets the entity alight for 8 seconds, while Minecraft's lightning also deals 5
        // lightning damage.
        igniteForSeconds(8.0F);
    }

    public boolean killedEntity(ServerLevel level, LivingEntity victim) {
        return true;
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void handleEntityEvent(byte id) {
    }

    public ItemStack getPickResult() {
        // Gives an empty stack, where Minecraft's base Entity gives null.
        return ItemStack.EMPTY;
    }

    protected void playStepSound(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        // Sound goes nowhere in the stand-in.
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        // Sound goes nowhere in the stand-in.
    }

    // ---- drops ----

    public ItemEntity spawnAtLocation(ItemStack stack) {
        return spawnAtLocation(stack, 0.0F);
    }

    /**
     * Drops the stack as an item entity at this entity's feet, raised by the offset, with the usual
     * pickup delay of 10 ticks (kept back while drops are captured).
     */
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        item.setPickUpDelay(10);
        if (capturedDrops != null) {
            capturedDrops.add(item);
        } else {
            level.addFreshEntity(item);
        }
        return item;
    }

    /** NeoForge: while a collection is set, drops go into it instead of the level; null stops capturing. */
    public java.util.Collection<ItemEntity> captureDrops(java.util.Collection<ItemEntity> drops) {
        java.util.Collection<ItemEntity> old = capturedDrops;
        this.capturedDrops = drops;
        return old;
    }

    // ---- riding ----

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.isPassenger()) root = root.getVehicle();
        return root;
    }

    public boolean isPassengerOfSameVehicle(Entity other) {
        return getRootVehicle() == other.getRootVehicle();
    }

    public LivingEntity getControllingPassenger() {
        return null;
    }

    public boolean isControlledByLocalInstance() {
        return getControllingPassenger() instanceof Player player ? player.isLocalPlayer() : !level.isClientSide;
    }

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false);
    }

    /** Climbs onto the vehicle unless it refuses; force skips the refusal. */
    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this || vehicle == this.vehicle) return false;
        for (Entity v = vehicle; v != null; v = v.vehicle) {
            if (v == this) return false;
        }
        if (!force && !vehicle.canAddPassenger(this)) return false;
        if (isPassenger()) stopRiding();
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        return true;
    }

    public void stopRiding() {
        removeVehicle();
    }

    public void removeVehicle() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.removePassenger(this);
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : List.copyOf(passengers)) passenger.stopRiding();
    }

    protected void addPassenger(Entity passenger) {
        passengers.add(passenger);
    }

    protected void removePassenger(Entity passenger) {
        passengers.remove(passenger);
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    public boolean shouldRiderSit() {
        return true;
    }

    public void positionRider(Entity passenger) {
        positionRider(passenger, Entity::setPos);
    }

    protected void positionRider(Entity passenger, MoveFunction move) {
        if (!hasPassenger(passenger)) return;
        Vec3 at = getPassengerRidingPosition(passenger);
        move.accept(passenger, at.x, at.y, at.z);
    }

    public Vec3 getPassengerRidingPosition(Entity passenger) {
        Vec3 offset = getPassengerAttachmentPoint(passenger, dimensions, 1.0F);
        Vec3 seat = passenger.getType() == null ? Vec3.ZERO : passenger.getType().vehicleAttachment();
        return position().add(offset).subtract(seat);
    }

    /** Where a passenger sits relative to the feet: the size's passenger point, the type's, or the top of the box. */
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        // The point is not turned with the vehicle's facing, chosen by passenger index or scaled,
        // though Minecraft does all three.
        Vec3 point = dimensions.attachments().get(EntityAttachment.PASSENGER);
        if (point == null && type != null) point = type.passengerAttachment();
        if (point == null) point = new Vec3(0.0, dimensions.height(), 0.0);
        return point;
    }

    // ---- ticking ----

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        this.xo = this.xOld = getX();
        this.yo = this.yOld = getY();
        this.zo = this.zOld = getZ();
        this.yRotO = getYRot();
        this.xRotO = getXRot();
        // Fire only counts down here. Minecraft's base tick also hurts a burning entity once a
        // second and updates fluid contact and lava burning.
        if (remainingFireTicks > 0) remainingFireTicks--;
        tickCount++;
    }

    /** A passenger's tick: it does not move by itself, then sits where its vehicle puts it. */
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (vehicle != null) vehicle.positionRider(this);
    }

    public void startSeenByPlayer(ServerPlayer player) {
    }

    public void stopSeenByPlayer(ServerPlayer player) {
    }

    // ---- removal ----

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    /** Moves the entity to the transition's level, place, motion and facing; returns the entity there. */
    public Entity changeDimension(net.minecraft.world.level.portal.DimensionTransition transition) {
        ServerLevel target = transition.newLevel();
        teleportTo(target, transition.pos().x, transition.pos().y, transition.pos().z, Set.of(), transition.yRot(), transition.xRot());
        setDeltaMovement(transition.speed());
        transition.postDimensionTransition().onTransition(this);
        return this;
    }

    public boolean canChangeDimensions(Level from, Level to) {
        return isAlive();
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    protected void setRemoved(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
            NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(this, level));
        }
        if (reason.shouldDestroy()) ejectPassengers();
        stopRiding();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    // ---- save and load ----

    /** Writes the entity with its type id, unless it should not be saved. */
    public boolean save(CompoundTag tag) {
        if (isRemoved() && !shouldBeSaved()) return false;
        String id = getEncodeId();
        if (id == null) return false;
        tag.putString("id", id);
        saveWithoutId(tag);
        return true;
    }

    public String getEncodeId() {
        net.minecraft.resources.ResourceLocation key = type == null || !type.canSerialize() ? null : EntityType.getKey(type);
        return key == null ? null : key.toString();
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Pos and Motion are written as compounds with X, Y and Z keys, rotation as Yaw and Pitch,
        // and the custom name as plain text. Minecraft uses the lists Pos, Motion and Rotation and
        // a JSON name, so tags written by the game do not load here. Minecraft also saves
        // passengers, glowing and attachments, which this stub leaves out.
        CompoundTag pos = new CompoundTag();
        pos.putDouble("X", getX());
        pos.putDouble("Y", getY());
        pos.putDouble("Z", getZ());
        tag.put("Pos", pos);
        CompoundTag motion = new CompoundTag();
        motion.putDouble("X", deltaMovement.x);
        motion.putDouble("Y", deltaMovement.y);
        motion.putDouble("Z", deltaMovement.z);
        tag.put("Motion", motion);
        tag.putFloat("Yaw", getYRot());
        tag.putFloat("Pitch", getXRot());
        tag.putFloat("FallDistance", fallDistance);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putShort("Air", (short) airSupply);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", uuid);
        if (customName != null) tag.putString("CustomName", customName.getString());
        if (customNameVisible) tag.putBoolean("CustomNameVisible", true);
        if (silent) tag.putBoolean("Silent", true);
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (ticksFrozen > 0) tag.putInt("TicksFrozen", ticksFrozen);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(StringTag.valueOf(t));
            tag.put("Tags", list);
        }
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        // Reads only the layout saveWithoutId writes. Minecraft also rejects a position that is
        // not finite and zeroes any motion axis whose size is over 10.
        CompoundTag pos = tag.getCompound("Pos");
        CompoundTag motion = tag.getCompound("Motion");
        setDeltaMovement(motion.getDouble("X"), motion.getDouble("Y"), motion.getDouble("Z"));
        moveTo(pos.getDouble("X"), pos.getDouble("Y"), pos.getDouble("Z"), tag.getFloat("Yaw"), tag.getFloat("Pitch"));
        this.fallDistance = tag.getFloat("FallDistance");
        this.remainingFireTicks = tag.getShort("Fire");
        if (tag.contains("Air")) this.airSupply = tag.getShort("Air");
        this.onGround = tag.getBoolean("OnGround");
        this.invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) this.uuid = tag.getUUID("UUID");
        this.customName = tag.contains("CustomName") ? Component.literal(tag.getString("CustomName")) : null;
        this.customNameVisible = tag.getBoolean("CustomNameVisible");
        this.silent = tag.getBoolean("Silent");
        this.noGravity = tag.getBoolean("NoGravity");
        this.ticksFrozen = tag.getInt("TicksFrozen");
        tags.clear();
        ListTag list = tag.getList("Tags", 8);
        for (int i = 0; i < list.size(); i++) tags.add(list.getString(i));
        if (tag.contains("NeoForgeData")) this.persistentData = tag.getCompound("NeoForgeData").copy();
        readAdditionalSaveData(tag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getId() + " at " + getX() + ", " + getY() + ", " + getZ() + "]";
    }

    // ---- members the add-on's mixins target ----

    /** The synced byte of state flags (bit 1 sneaking, 3 sprinting, 5 invisible, 6 glowing). */
    protected static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID =
            SynchedEntityData.defineId(Entity.class, net.minecraft.network.syncher.EntityDataSerializers.BYTE);
    protected static final int FLAG_SHIFT_KEY_DOWN = 1;
    protected static final int FLAG_SPRINTING = 3;
    protected static final int FLAG_INVISIBLE = 5;
    protected static final int FLAG_GLOWING = 6;
    protected Vec3 stuckSpeedMultiplier = Vec3.ZERO;

    protected boolean getSharedFlag(int flag) {
        return (entityData.get(DATA_SHARED_FLAGS_ID) & 1 << flag) != 0;
    }

    protected void setSharedFlag(int flag, boolean set) {
        byte flags = entityData.get(DATA_SHARED_FLAGS_ID);
        entityData.set(DATA_SHARED_FLAGS_ID, (byte) (set ? flags | 1 << flag : flags & ~(1 << flag)));
    }

    /** Whether the entity shows the glowing outline. */
    public boolean isCurrentlyGlowing() {
        return getSharedFlag(FLAG_GLOWING);
    }

    /** A step while walking: the block's step sound. */
    protected void walkingStepSound(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        playStepSound(pos, state);
    }

    /** Entities that do not set off pressure plates and tripwires; none by default. */
    public boolean isIgnoringBlockTriggers() {
        return false;
    }

    /** A sneaking entity steps carefully (magma and sculk leave it alone). */
    public boolean isSteppingCarefully() {
        return isShiftKeyDown();
    }

    /** A block such as a cobweb holds the entity: the fall is forgotten and its next move is scaled down. */
    public void makeStuckInBlock(net.minecraft.world.level.block.state.BlockState state, Vec3 motionMultiplier) {
        resetFallDistance();
        this.stuckSpeedMultiplier = motionMultiplier;
    }

    /** How the block underfoot scales walking speed; no stand-in block sets a speed factor, so always 1. */
    protected float getBlockSpeedFactor() {
        return 1.0F;
    }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    /**
     * Only three reasons exist here. Minecraft also has UNLOADED_TO_CHUNK, which saves the entity,
     * and CHANGED_DIMENSION.
     */
    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_WITH_PLAYER(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }

        public boolean shouldSave() {
            return save;
        }
    }
}
