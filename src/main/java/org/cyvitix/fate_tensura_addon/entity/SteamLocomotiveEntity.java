package org.cyvitix.fate_tensura_addon.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;
import org.cyvitix.fate_tensura_addon.block.steam.AngrbodaBlockEntity;
import org.cyvitix.fate_tensura_addon.block.steam.LocomotiveDepotBlockEntity;
import org.jetbrains.annotations.Nullable;

/**
 * A self-driving locomotive. It leaves its depot, follows a planned rail route to each requested
 * platform, waits there for riders, and goes back to the depot once no stops remain.
 */
public class SteamLocomotiveEntity extends AbstractMinecart
{
    public static final int SEATS = 4;
    public static final double CRUISE = 0.4;
    public static final int DWELL_TICKS = 100;   // five seconds at each stop
    public static final int PICKUP_WAIT = 600;
    /** Moving ticks one piece of coal provides. */
    public static final int FUEL_PER_COAL = 1200;
    public static final double DECK_Y = 0.1875;
    private static final EntityDataAccessor<Boolean> STEAM = SynchedEntityData.defineId(
            SteamLocomotiveEntity.class, EntityDataSerializers.BOOLEAN);
    /** Heading in degrees, synced so the client can orient the model and the smoke. */
    private static final EntityDataAccessor<Float> HEADING = SynchedEntityData.defineId(
            SteamLocomotiveEntity.class, EntityDataSerializers.FLOAT);
    @Nullable private UUID owner;
    @Nullable private BlockPos depot;

    private Vec3 push = Vec3.ZERO;          // direction of travel along the current route
    private int fuel;
    /** Ticks left standing at the current platform; non-zero means stoppedAt() is set. */
    private int dwell;
    private final List<BlockPos> stops = new ArrayList<>();

    /** Rail path to the current goal. */
    @Nullable private List<BlockPos> route;
    @Nullable private BlockPos routeGoal;
    private int routeIndex;
    private int routeRetry;

    /** Platform it is standing at while dwelling. */
    @Nullable private BlockPos dwellPlatform;
    /** Extra ticks held at the platform while callers are still waiting, capped at PICKUP_WAIT. */
    private int pickupWait;

    private Vec3 lastPos = Vec3.ZERO;
    private int stillTicks;
    private String problem = "";
    /** Distance travelled, accumulated on the client to turn the wheels. */
    public float wheelTravel, wheelTravelO;

    public SteamLocomotiveEntity(EntityType<? extends SteamLocomotiveEntity> type, Level level)
    {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder)
    {
        super.defineSynchedData(builder);
        builder.define(STEAM, false);
        builder.define(HEADING, 0.0F);
    }

    /** Sends it out of the depot toward its first stop. */
    public void dispatch(UUID owner, BlockPos depot, Direction out, BlockPos firstStop)
    {
        this.owner = owner;
        this.depot = depot.immutable();
        this.push = new Vec3(out.getStepX(), 0.0, out.getStepZ());
        setHeading(push);
        this.stops.add(firstStop.immutable());
    }

    @Nullable
    public UUID getOwner()
    {
        return this.owner;
    }

    @Nullable
    public BlockPos depotPos()
    {
        return this.depot;
    }

    @Nullable
    public LocomotiveDepotBlockEntity depot()
    {
        return LocomotiveDepotBlockEntity.at(this.level(), this.depot);
    }

    @Nullable
    public AngrbodaBlockEntity engine()
    {
        LocomotiveDepotBlockEntity depot = depot();
        return depot == null ? null : depot.engine();
    }

    public void addStop(BlockPos platform)
    {
        // Duplicates are ignored. BlockPos equality is by coordinates, and an immutable copy is
        // stored.
        if (this.stops.contains(platform))
            return;
        this.stops.add(platform.immutable());
        // A new first stop makes any route to the previous goal stale.
        if (this.stops.size() == 1)
            this.route = null;
    }

    /** Whether the platform is queued or currently being served. */
    public boolean serves(BlockPos platform)
    {
        return this.stops.contains(platform) || platform.equals(stoppedAt());
    }

    /** No stops queued and not dwelling. */
    public boolean isFree()
    {
        return this.stops.isEmpty() && this.dwell == 0;
    }

    public boolean isStoppedAt(BlockPos platform)
    {
        return platform.equals(stoppedAt());
    }

    /** Platform it is dwelling at, or null. */
    @Nullable
    public BlockPos stoppedAt()
    {
        return this.dwell > 0 ? this.dwellPlatform : null;
    }

    public boolean hasSeat()
    {
        return getPassengers().size() < SEATS;
    }

    public boolean isSteaming()
    {
        return this.entityData.get(STEAM);
    }

    public float heading()
    {
        return this.entityData.get(HEADING);
    }

    private void setHeading(Vec3 direction)
    {
        // atan2(z, x) puts 0° on +X and 90° on +Z. A push of (0, 0, 1) gives 90. Changes under
        // half a degree are not written, so the synced value isn't resent for tiny wobbles.
        float degrees = (float) (Mth.atan2(direction.z, direction.x) * (180.0F / (float) Math.PI));
        if (Math.abs(Mth.wrapDegrees(degrees - heading())) > 0.5F)
            this.entityData.set(HEADING, degrees);
    }

    @Override
    public void tick()
    {
        // The previous value is kept for render interpolation.
        this.wheelTravelO = this.wheelTravel;
        super.tick();

        // The client only turns the wheels and makes smoke. All driving runs on the server.
        if (this.level().isClientSide)
        {
            double moved = Math.sqrt((getX() - this.xo) * (getX() - this.xo)
                    + (getZ() - this.zo) * (getZ() - this.zo));
            this.wheelTravel += (float) moved;
            if (isSteaming() && this.random.nextInt(3) == 0)
            {
                // Smoke comes from the stack ahead of the centre, along the heading.
                double rad = heading() * ((float) Math.PI / 180.0F);
                this.level().addParticle(ParticleTypes.LARGE_SMOKE,
                        getX() + Math.cos(rad) * 0.72, getY() + 1.45,
                        getZ() + Math.sin(rad) * 0.72, 0.0, 0.05, 0.0);
            }
            return;
        }

        if (isRemoved())
            return;

        // Hold on the last dwell tick while callers still wait at the platform and seats remain,
        // for at most PICKUP_WAIT ticks.
        if (this.dwell == 1 && this.dwellPlatform != null
                && this.pickupWait < PICKUP_WAIT && callersAt(this.dwellPlatform) && hasSeat())
            this.pickupWait++;
        else if (this.dwell > 0 && --this.dwell == 0)
            depart();

        // Once a second, drop stops nobody is waiting at or travelling to.
        if (this.tickCount % 20 == 0 && this.dwell == 0
                && this.stops.removeIf(stop -> !needed(stop)))
            this.route = null;

        // Fuel burns only while moving; standing still too long forces a replan.
        boolean moving = position().distanceToSqr(this.lastPos) > 0.0001;
        this.lastPos = position();
        // Fuel never goes below zero.
        if (moving && --fuel < 0)
            fuel = 0;
        // After more than 100 still ticks off a platform the route is dropped. The next plan is
        // still paced by routeRetry.
        if (!moving && this.dwell == 0 && ++this.stillTicks > DWELL_TICKS)
        {
            this.stillTicks = 0;
            this.route = null;
        }
        else if (moving)
            this.stillTicks = 0;

        // While dwelling it only puffs every fourth tick.
        this.entityData.set(STEAM, this.problem.isEmpty() && (this.dwell == 0 || this.tickCount % 4 == 0));
        if (moving && this.tickCount % 12 == 0 && this.level() instanceof ServerLevel server)
            server.playSound(null, getX(), getY(), getZ(),
                    SoundEvents.PISTON_CONTRACT, SoundSource.NEUTRAL, 0.25F, 0.55F + this.random.nextFloat() * 0.1F);
    }

    /** True when it may move: it has a depot, the engine is there, and there is fuel, refilled
     *  from the engine's coal. Otherwise problem holds the reason. */
    private boolean running()
    {
        if (depot() == null)
        {
            this.problem = "fate_tensura_addon.locomotive.no_depot";
            return false;
        }
        AngrbodaBlockEntity engine = engine();
        if (engine == null)
        {
            this.problem = "fate_tensura_addon.locomotive.no_engine";
            return false;
        }
        if (this.fuel <= 0)
        {
            // Fuel is only refilled once it runs out, so coal leaves the engine one piece at a
            // time. The coals tag is tried before coal blocks, and a block gives 9 × 1200 = 10800
            // ticks.
            if (!engine.take(s -> s.is(ItemTags.COALS), 1).isEmpty())
                this.fuel += FUEL_PER_COAL;
            else if (!engine.take(s -> s.is(Items.COAL_BLOCK), 1).isEmpty())
                this.fuel += FUEL_PER_COAL * 9;
        }
        if (this.fuel <= 0)
        {
            this.problem = "fate_tensura_addon.locomotive.no_fuel";
            return false;
        }
        this.problem = "";
        return true;
    }

    private void depart()
    {
        this.dwellPlatform = null;
        this.pickupWait = 0;
        // Two flute notes sound together at different pitches.
        this.level().playSound(null, getX(), getY(), getZ(), SoundEvents.NOTE_BLOCK_FLUTE.value(),
                SoundSource.NEUTRAL, 1.6F, 0.7F);
        this.level().playSound(null, getX(), getY(), getZ(), SoundEvents.NOTE_BLOCK_FLUTE.value(),
                SoundSource.NEUTRAL, 1.6F, 0.84F);
    }

    /** Whether anyone is waiting at the platform. */
    private boolean callersAt(BlockPos platform)
    {
        LocomotiveDepotBlockEntity depot = depot();
        return depot != null && depot.waitingAt(platform);
    }

    /** Whether a platform is still wanted: someone waits there, or a rider is headed to it. */
    private boolean needed(BlockPos platform)
    {
        if (callersAt(platform))
            return true;
        for (Entity rider : getPassengers())
            if (rider instanceof HelterSkelterEntity cab && platform.equals(cab.journey().destination()))
                return true;
        return false;
    }

    /** Where it should be now: the stop it is going to, or the depot when there is none left. */
    @Nullable
    private BlockPos goal()
    {
        if (!this.stops.isEmpty())
            return this.stops.get(0);
        LocomotiveDepotBlockEntity depot = depot();
        return depot == null ? null : depot.exitRail();
    }

    private void brake()
    {
        setDeltaMovement(Vec3.ZERO);
    }

    /** Keeps a route to the current goal, replanning at most every 40 ticks. */
    private boolean plan(BlockPos pos)
    {
        BlockPos goal = goal();
        if (goal == null)
            return false;
        if (this.route != null && goal.equals(this.routeGoal))
        {
            int index = indexOf(pos);
            if (index >= 0)
            {
                this.routeIndex = index;
                return true;
            }
        }
        // The retry counter only counts down on calls where the route can't be reused. It starts
        // at 0, so the first plan runs at once, and later ones at most every 40 ticks.
        if (--this.routeRetry > 0)
            return false;
        this.routeRetry = 40;
        // Serve the nearest queued stop first.
        boolean home = this.stops.isEmpty();
        if (!home)
        {
            // Moves the nearest stop by straight-line squared distance to the front, so goal()
            // returns it. On ties the earlier stop wins.
            BlockPos nearest = this.stops.get(0);
            for (BlockPos stop : this.stops)
                if (stop.distSqr(pos) < nearest.distSqr(pos))
                    nearest = stop;
            this.stops.remove(nearest);
            this.stops.add(0, nearest);
            goal = nearest;
        }
        final BlockPos target = goal;
        LocomotiveDepotBlockEntity depotHere = depot();
        // Trips home, or to the depot block itself, end at the depot's exit rail. Any other goal
        // ends on a rail whose neighbouring platform is the goal.
        boolean toDoor = home || (depotHere != null && goal.equals(depotHere.getBlockPos()));
        BlockPos door = depotHere == null ? goal : depotHere.exitRail();
        this.route = RailNetwork.path(this.level(), pos,
                toDoor ? door::equals
                       : candidate -> target.equals(RailNetwork.platformBeside(this.level(), candidate)));
        this.routeGoal = goal;
        this.routeIndex = 0;
        // A stop that can't be reached is dropped so it isn't retried forever. With no stops left
        // it retries the trip home every 40 ticks.
        if (this.route == null)
        {
            this.problem = "fate_tensura_addon.locomotive.no_route";
            if (!home)
                this.stops.remove(0);
            return false;
        }
        return true;
    }

    private int indexOf(BlockPos pos)
    {
        if (this.route == null)
            return -1;
        // Looks near the last known index first (one back, three ahead), then falls back to
        // searching the whole route.
        for (int i = Math.max(0, this.routeIndex - 1); i < Math.min(this.route.size(), this.routeIndex + 4); i++)
            if (this.route.get(i).equals(pos))
                return i;
        return this.route.indexOf(pos);
    }

    /** Drives along the planned route; without a route, fuel or depot it stands still. */
    @Override
    protected void moveAlongTrack(BlockPos pos, BlockState state)
    {
        if (this.dwell <= 0 && running() && plan(pos))
        {
            int index = this.routeIndex;
            if (index + 1 < this.route.size())
            {
                BlockPos next = this.route.get(index + 1);
                if (!RailNetwork.isRail(this.level(), next))
                {
                    // Track ahead is gone; replan.
                    this.route = null;
                    brake();
                    return;
                }
                int[] step = RailNetwork.side(pos, next);
                this.push = new Vec3(step[0], 0.0, step[1]);
            }
            else
            {
                // Last block of the route: arrive once at or past its centre.
                if (index > 0)
                {
                    // On the last block the direction comes from the previous route block.
                    int[] step = RailNetwork.side(this.route.get(index - 1), pos);
                    this.push = new Vec3(step[0], 0.0, step[1]);
                }
                // Signed distance of the cart past the block centre along push. With push (1, 0,
                // 0), block x 10 and cart x 10.47, past is -0.03, so it counts as arrived. A
                // single-block route (index 0) arrives at once.
                double past = (getX() - pos.getX() - 0.5) * this.push.x
                        + (getZ() - pos.getZ() - 0.5) * this.push.z;
                if (past >= -0.05 || index == 0)
                {
                    setPos(pos.getX() + 0.5, getY(), pos.getZ() + 0.5);
                    brake();
                    arrive();
                    return;
                }
            }
            setHeading(this.push);
            // 0.4 blocks a tick is 8 blocks a second, before the rail code applies its own limits.
            setDeltaMovement(this.push.scale(CRUISE));
            super.moveAlongTrack(pos, state);
            // Face the actual motion, which differs from push on curves.
            Vec3 moved = getDeltaMovement();
            if (moved.horizontalDistanceSqr() > 1.0E-4)
                setHeading(new Vec3(moved.x, 0.0, moved.z));
        }
        else
            brake();
    }

    private void arrive()
    {
        // The next goal needs a fresh plan.
        this.route = null;
        if (this.stops.isEmpty())
        {
            LocomotiveDepotBlockEntity depot = depot();
            if (depot != null)
                depot.store(this);
        }
        else
        {
            // Dwelling stops at the front entry of the stops list.
            this.dwellPlatform = this.stops.remove(0);
            // Drop any duplicate entry for the same platform.
            this.stops.remove(this.dwellPlatform);
            this.dwell = DWELL_TICKS;
            this.level().playSound(null, getX(), getY(), getZ(),
                    SoundEvents.FIRE_EXTINGUISH, SoundSource.NEUTRAL, 0.7F, 0.7F);
        }
    }

    /** Rail shape a junction under it should take: joining where it came from to where the route
     *  goes next, or straight along its direction when off the route. */
    public RailShape junctionShape(BlockPos pos)
    {
        int index = this.route == null ? -1 : indexOf(pos);
        int[] facing;
        // The dominant axis of push picks the facing. A near-zero push, such as one read from a
        // save without it, falls back to the synced heading.
        if (Math.abs(this.push.x) + Math.abs(this.push.z) > 0.5)
            facing = Math.abs(this.push.x) >= Math.abs(this.push.z)
                    ? new int[] { (int) Math.signum(this.push.x), 0 }
                    : new int[] { 0, (int) Math.signum(this.push.z) };
        else
        {
            double rad = heading() * ((float) Math.PI / 180.0F);
            facing = Math.abs(Math.cos(rad)) >= Math.abs(Math.sin(rad))
                    ? new int[] { (int) Math.signum(Math.cos(rad)), 0 }
                    : new int[] { 0, (int) Math.signum(Math.sin(rad)) };
        }
        int[] nose = index >= 0 && index + 1 < this.route.size()
                ? RailNetwork.side(pos, this.route.get(index + 1)) : facing;
        int[] tail = index > 0 ? RailNetwork.side(pos, this.route.get(index - 1))
                : new int[] { -nose[0], -nose[1] };
        // If the previous and next route blocks lie on the same side, the route doubles back here.
        // The junction is then set straight through.
        if (tail[0] == nose[0] && tail[1] == nose[1])
            tail = new int[] { -nose[0], -nose[1] };
        return RailNetwork.shapeJoining(tail, nose);
    }

    /** Horizontal move clamped to the rail speed limit. */
    public void moveMinecartOnRail(BlockPos pos)
    {
        // Each axis is clamped on its own, and vertical motion is zeroed.
        double max = this.getMaxSpeedWithRail();
        Vec3 delta = getDeltaMovement();
        this.move(MoverType.SELF,
                new Vec3(Mth.clamp(delta.x, -max, max), 0.0, Mth.clamp(delta.z, -max, max)));
    }

    /** A steam engine under way does not coast down; it only slows while dwelling or without a direction. */
    @Override
    protected void applyNaturalSlowdown()
    {
        // Normally it keeps its speed between ticks. It only slows while dwelling or with no push
        // direction.
        if (this.dwell > 0 || this.push.lengthSqr() < 0.0001)
            super.applyNaturalSlowdown();
    }

    /** Nothing collides with the engine. */
    @Override
    public boolean canCollideWith(Entity other)
    {
        return false;
    }

    @Override
    public boolean isPushable()
    {
        return false;
    }

    /** Shoves entities in its way aside instead of being pushed by them. */
    @Override
    public void push(Entity other)
    {
        // Skips other minecarts, its own riders, entities already riding something, and no-physics
        // entities.
        if (!this.level().isClientSide && !(other instanceof AbstractMinecart) && !hasPassenger(other)
                && !other.noPhysics && !other.isPassenger())
        {
            Vec3 away = new Vec3(other.getX() - getX(), 0.0, other.getZ() - getZ());
            // With the centres overlapping, the entity goes sideways to the travel direction. Push
            // (1, 0, 0) sends it toward +Z.
            if (away.lengthSqr() < 0.0001)
                away = new Vec3(-this.push.z, 0.0, this.push.x);
            away = away.normalize().scale(0.2);
            other.push(away.x, 0.05, away.z);
            // Makes the server send the new velocity to the client.
            other.hurtMarked = true;
        }
    }

    /** Only players board, and only while a seat is free. */
    protected boolean canAddPassenger(Entity passenger)
    {
        return hasSeat() && passenger instanceof Player;
    }

    /** Two rows of two seats on the deck, behind the centre. */
    protected void positionRider(Entity passenger, Entity.MoveFunction move)
    {
        if (!hasPassenger(passenger))
            return;
        // Seats 0 and 1 sit 0.32 behind the centre, and seats 2 and 3 sit 0.8 behind. Even seats
        // are on the +0.22 side. At heading 0, seat 0 is at x - 0.32, z + 0.22. The height matches
        // DECK_Y.
        int index = getPassengers().indexOf(passenger);
        double along = index < SEATS / 2 ? -0.32 : -0.8;
        double side = index % 2 == 0 ? 0.22 : -0.22;
        double rad = heading() * ((float) Math.PI / 180.0F);
        double ax = Math.cos(rad);
        double az = Math.sin(rad);
        move.accept(passenger,
                getX() + ax * along - az * side,
                getY() + DECK_Y,
                getZ() + az * along + ax * side);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand)
    {
        if (player.isSecondaryUseActive())
        {
            // Sneak-use shows the status without boarding.
            if (!this.level().isClientSide)
            {
                // Refreshes problem before showing it. This may take a coal from the engine.
                running();
                player.displayClientMessage(status(), true);
            }
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }

        if (!hasSeat())
            return InteractionResult.PASS;

        // If riding fails, the interaction passes on.
        if (!this.level().isClientSide)
            return player.startRiding(this) ? InteractionResult.CONSUME : InteractionResult.PASS;
        return InteractionResult.SUCCESS;
    }

    private Component status()
    {
        Component state = !this.problem.isEmpty() ? Component.translatable(this.problem)
                : Component.translatable(this.stops.isEmpty()
                        ? "fate_tensura_addon.locomotive.going_home" : "fate_tensura_addon.locomotive.running");
        return Component.translatable("fate_tensura_addon.locomotive.status",
                state, this.stops.size(), this.fuel / 20);
    }

    @Override
    public Type getMinecartType()
    {
        return Type.RIDEABLE;
    }

    @Override
    public boolean isPoweredCart()
    {
        return true;
    }

    @Override
    protected Item getDropItem()
    {
        return Fate_tensura_addon.STEAM_LOCOMOTIVE.get();
    }

    @Override
    public ItemStack getPickResult()
    {
        return new ItemStack(Fate_tensura_addon.STEAM_LOCOMOTIVE.get());
    }

    @Override
    public AABB getBoundingBoxForCulling()
    {
        // Widened so the model isn't culled while its box is off screen.
        return getBoundingBox().inflate(1.2, 1.0, 1.2);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag)
    {
        super.addAdditionalSaveData(tag);
        if (this.owner != null)
            tag.putUUID("Owner", this.owner);
        if (this.depot != null)
            tag.put("Depot", NbtUtils.writeBlockPos(this.depot));
        // Push is saved so direction and heading survive a reload. The route is not saved and is
        // planned again.
        tag.putDouble("PushX", this.push.x);
        tag.putDouble("PushZ", this.push.z);
        tag.putInt("Fuel", this.fuel);
        tag.putInt("Dwell", this.dwell);
        if (this.dwellPlatform != null)
            tag.put("DwellPlatform", NbtUtils.writeBlockPos(this.dwellPlatform));
        ListTag list = new ListTag();
        for (BlockPos stop : this.stops)
            list.add(NbtUtils.writeBlockPos(stop));
        tag.put("Stops", list);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag)
    {
        super.readAdditionalSaveData(tag);
        this.owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        this.depot = NbtUtils.readBlockPos(tag, "Depot").orElse(null);
        this.push = new Vec3(tag.getDouble("PushX"), 0.0, tag.getDouble("PushZ"));
        // A zero push keeps the default heading.
        if (this.push.lengthSqr() > 1.0E-4)
            setHeading(this.push);
        this.fuel = tag.getInt("Fuel");
        this.dwell = tag.getInt("Dwell");
        this.dwellPlatform = NbtUtils.readBlockPos(tag, "DwellPlatform").orElse(null);
        this.stops.clear();
        for (Tag entry : tag.getList("Stops", 11)) // 11 = IntArray
        {
            // readBlockPos takes a compound and key, so each list entry is wrapped under a key
            // first. With element type 11, a list saved with another element type reads as empty.
            CompoundTag wrap = new CompoundTag();
            wrap.put("P", entry);
            NbtUtils.readBlockPos(wrap, "P").ifPresent(this.stops::add);
        }
    }

    @Override
    public void remove(RemovalReason reason)
    {
        // Destroyed rather than unloaded: tell the depot it is gone.
        if (!this.level().isClientSide && reason.shouldDestroy())
        {
            LocomotiveDepotBlockEntity depot = depot();
            if (depot != null)
                depot.lost(getUUID());
        }
        super.remove(reason);
    }
}
