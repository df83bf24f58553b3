package org.cyvitix.fate_tensura_addon.block.steam;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.cyvitix.fate_tensura_addon.entity.RailNetwork;
import org.cyvitix.fate_tensura_addon.entity.SteamLocomotiveEntity;
import org.cyvitix.fate_tensura_addon.registry.block.AllBlocks;
import org.cyvitix.fate_tensura_addon.registry.entity.AllEntities;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Block entity of the locomotive depot core: owner, stored locomotives, the ones
 * out on the rails and pending pickup requests from platforms.
 *
 * <p>Requests are only kept for platforms in the depot's <b>network</b>, the platforms
 * reachable over rails from its exit rail. For each one the depot assigns a locomotive
 * already out or sends a stored one.</p>
 */
public class LocomotiveDepotBlockEntity extends BlockEntity implements GeoBlockEntity {
    /** Maximum fleet size: stored plus out. */
    public static final int CAPACITY = 4;
    /** Lifetime of a request in ticks (2 min). */
    private static final int REQUEST_TICKS = 2400;

    @Nullable
    private UUID owner;
    @Nullable
    private BlockPos enginePos;
    /** Locomotives stored inside. */
    private int stored;
    /** UUIDs of locomotives sent out and not stored yet, see {@link #outCount()}. */
    private final Set<UUID> out = new LinkedHashSet<>();
    /** A pickup request: who, from which platform, to which, and when it was made. */
    private record Request(UUID who, BlockPos from, BlockPos to, long time) {}
    private final List<Request> requests = new ArrayList<>();

    /** Platforms reachable from this depot, refreshed every 10 seconds. */
    private Set<BlockPos> network = Set.of();
    /**
     * Far enough in the past that the first server tick always rebuilds the network. It is not
     * saved, so it is rebuilt after every load.
     */
    private long networkAt = -1000;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public LocomotiveDepotBlockEntity(BlockPos pos, BlockState state) {
        super(AllBlocks.LOCOMOTIVE_DEPOT_BLOCK_ENTITY.get(), pos, state);
    }

    // ---- estado ------------------------------------------------------------

    @Nullable
    public UUID getOwner() {
        return owner;
    }

    public void setOwner(@Nullable UUID owner) {
        this.owner = owner;
        setChanged();
    }

    /** Front face — trains come out here. */
    public Direction facing() {
        return getBlockState().getValue(LocomotiveDepotBlock.FACING);
    }

    /** The block in front of the core; it must be a rail for locomotives to be sent out. */
    public BlockPos exitRail() {
        return worldPosition.relative(facing());
    }

    /**
     * The bound engine, if it is loaded and belongs to this depot's owner; null otherwise.
     */
    @Nullable
    public AngrbodaBlockEntity engine() {
        if (level == null) return null;
        AngrbodaBlockEntity engine = AngrbodaBlockEntity.at(level, enginePos);
        // Also null when the depot has no owner, so an unowned depot never sends locomotives.
        return engine != null && owner != null && owner.equals(engine.getOwner()) ? engine : null;
    }

    public int stored() {
        return stored;
    }

    public int outCount() {
        return out.size();
    }

    /** Stored locomotives plus the ones out in the world. */
    public int fleet() {
        return stored + out.size();
    }

    public int waiting() {
        return requests.size();
    }

    /** {@link #network} — the platforms reachable from this depot. */
    public Set<BlockPos> network() {
        return network;
    }

    /** Adds a stored locomotive; false when the fleet is full. */
    public boolean addLocomotive() {
        // Counts locomotives that are out too. Example: 1 stored and 3 out already fills CAPACITY
        // 4.
        if (fleet() >= CAPACITY) return false;
        stored++;
        setChanged();
        return true;
    }

    /** Removes a stored locomotive; false when empty. */
    public boolean removeLocomotive() {
        if (stored <= 0) return false;
        stored--;
        setChanged();
        return true;
    }

    /** A player at a platform is asking to be picked up. */
    public void request(UUID who, BlockPos from, BlockPos to) {
        long now = level == null ? 0 : level.getGameTime();
        for (int i = 0; i < requests.size(); i++) {
            Request r = requests.get(i);
            if (r.who().equals(who)) {
                // A repeated identical request keeps its original time, so asking again does not
                // extend its 2400-tick lifetime. A different route replaces it and restarts the
                // timer.
                if (r.from().equals(from) && r.to().equals(to)) return;
                requests.set(i, new Request(who, from, to, now));
                return;
            }
        }
        // At most one request per player.
        requests.add(new Request(who, from.immutable(), to.immutable(), now));
    }

    /** Whether anyone is waiting at this platform. */
    public boolean waitingAt(BlockPos platform) {
        for (Request r : requests) {
            if (r.from().equals(platform)) return true;
        }
        return false;
    }

    /** Removes this player's pending request. */
    public void cancel(UUID who) {
        requests.removeIf(r -> r.who().equals(who));
    }

    /**
     * Called when a {@link SteamLocomotiveEntity locomotive} returns to the depot:
     * ejects its passengers, stores it and removes the entity.
     */
    public void store(SteamLocomotiveEntity loco) {
        loco.ejectPassengers();
        out.remove(loco.getUUID());
        // The UUID is removed first, so the fleet size stays the same. The count never goes above
        // CAPACITY.
        stored = Math.min(CAPACITY, stored + 1);
        if (level instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.CLOUD, loco.getX(), loco.getY() + 0.8, loco.getZ(),
                    16, 0.4, 0.4, 0.4, 0.03);
            server.playSound(null, worldPosition, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.8f, 0.7f);
        }
        triggerAnim("doors", "open");
        // Discarded after ejecting passengers and reading its position for the particles.
        loco.discard();
        setChanged();
    }

    /** Locomotive was destroyed outside: stop waiting for it, the calls remain pending. */
    public void lost(UUID loco) {
        if (out.remove(loco)) setChanged();
    }

    /** Server tick: reconnects the engine, updates the network, distributes calls and feeds the chimney. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, LocomotiveDepotBlockEntity depot) {
        if (!(level instanceof ServerLevel server)) return;
        // All the work below runs once per 20 ticks. The other intervals are multiples of 20 so
        // that they still line up with these ticks.
        if (server.getGameTime() % 20 != 0) return;

        if (depot.owner != null && depot.engine() == null) {
            // Rebinds to the nearest owned engine when the bound one is unloaded, gone or owned by
            // someone else; null if none is found.
            AngrbodaBlockEntity engine = AngrbodaBlockEntity.nearestOwned(server, pos, depot.owner);
            depot.enginePos = engine == null ? null : engine.getBlockPos();
        }

        // network: platforms reachable from the exit rail, refreshed every 200 ticks.
        if (server.getGameTime() - depot.networkAt >= 200) {
            depot.networkAt = server.getGameTime();
            Set<BlockPos> stops = new LinkedHashSet<>();
            // With an empty fleet or no exit rail the network is empty, so the removeIf below
            // drops every pending request.
            if (depot.fleet() > 0 && RailNetwork.isRail(server, depot.exitRail())) {
                // The depot itself counts as a stop, so requests made from it stay valid.
                stops.add(pos);
                stops.addAll(RailNetwork.platformsReachable(server, depot.exitRail()));
            }
            depot.network = stops;
        }

        // drop expired requests and those from platforms outside the network.
        long now = server.getGameTime();
        // Expiry is strict: a request made at tick 0 is still kept at tick 2400 and dropped at
        // 2420.
        depot.requests.removeIf(r -> now - r.time() > REQUEST_TICKS || !depot.network.contains(r.from()));

        depot.dispatch(server);

        // chimney smoke while at least one locomotive is out.
        if (!depot.out.isEmpty() && server.getGameTime() % 60 == 0) {
            Direction back = depot.facing().getOpposite();
            // Two blocks back and three up, just above the 3-high roof.
            BlockPos chimney = pos.relative(back, 2).above(3);
            server.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                    chimney.getX() + 0.5, chimney.getY() + 0.3, chimney.getZ() + 0.5,
                    1, 0.1, 0.1, 0.1, 0.01);
        }
    }

    /** The loaded, living locomotives that are out. */
    private List<SteamLocomotiveEntity> outside(ServerLevel level) {
        List<SteamLocomotiveEntity> list = new ArrayList<>();
        for (UUID id : out) {
            // Unloaded or dead locomotives are skipped, so this list can be shorter than the out
            // set.
            if (level.getEntity(id) instanceof SteamLocomotiveEntity loco && loco.isAlive()) {
                list.add(loco);
            }
        }
        return list;
    }

    /** For each call from the network: assign a train outside or run another one. */
    private void dispatch(ServerLevel level) {
        if (requests.isEmpty()) return;
        List<SteamLocomotiveEntity> outside = outside(level);

        Set<BlockPos> handled = new HashSet<>();
        for (Request r : requests) {
            // Handles each platform once per pass, however many players wait there.
            if (!handled.add(r.from())) continue;

            boolean covered = false;
            for (SteamLocomotiveEntity loco : outside) {
                if (loco.serves(r.from())) { covered = true; break; }
            }
            if (covered) continue;

            // pick a locomotive with a seat, preferring a free one; otherwise send another.
            SteamLocomotiveEntity taker = null;
            for (SteamLocomotiveEntity loco : outside) {
                if (!loco.hasSeat()) continue;
                // Any locomotive with a seat can take the stop, but a free one wins over a busy
                // one. Otherwise the first one found is kept.
                if (taker == null || (loco.isFree() && !taker.isFree())) taker = loco;
            }
            if (taker != null) {
                taker.addStop(r.from());
                continue;
            }

            // While any locomotive that is out is unloaded, no new one is sent; it might already
            // be heading for this platform.
            if (out.size() > outside.size()) continue; // some locomotives out are not loaded

            SteamLocomotiveEntity sent = sendOut(level, r.from());
            // Later platforms in this same pass can then be assigned to the locomotive just sent.
            if (sent != null) outside.add(sent);
        }
    }

    /**
     * Sends a stored locomotive out onto the exit rail with its first stop and opens the doors.
     * Returns null when nothing is stored, there is no owned engine or no coal in it, the exit
     * is not a rail or a locomotive already stands on it.
     */
    @Nullable
    private SteamLocomotiveEntity sendOut(ServerLevel level, BlockPos stop) {
        AngrbodaBlockEntity engine = engine();
        BlockPos rail = exitRail();
        if (stored <= 0 || owner == null || engine == null
                || !RailNetwork.isRail(level, rail)) {
            return null;
        }
        // Needs at least one item in the coal tag or a coal block in the bound engine.
        if (engine.count(s -> s.is(ItemTags.COALS) || s.is(Items.COAL_BLOCK)) == 0) {
            return null;
        }
        // rail occupied: do not stack locomotives.
        if (!level.getEntitiesOfClass(SteamLocomotiveEntity.class, new AABB(rail)).isEmpty()) {
            return null;
        }

        SteamLocomotiveEntity loco = AllEntities.STEAM_LOCOMOTIVE.get().create(level);
        if (loco == null) return null;
        BlockState state = level.getBlockState(rail);
        boolean slope = state.getBlock() instanceof BaseRailBlock b
                && b.getRailDirection(state, level, rail, null).isAscending();
        // Raised 1/16 block to sit on the rail, plus half a block on a sloped rail.
        loco.setPos(rail.getX() + 0.5, rail.getY() + 0.0625 + (slope ? 0.5 : 0), rail.getZ() + 0.5);
        loco.dispatch(owner, worldPosition, facing(), stop);
        level.addFreshEntity(loco);

        // The count changes only after the entity has been created and added.
        stored--;
        out.add(loco.getUUID());
        triggerAnim("doors", "open");
        level.playSound(null, rail, SoundEvents.NOTE_BLOCK_FLUTE.value(),
                SoundSource.BLOCKS, 1.6f, 0.7f);
        level.sendParticles(ParticleTypes.CLOUD, loco.getX(), loco.getY() + 0.8, loco.getZ(),
                16, 0.4, 0.4, 0.4, 0.03);
        setChanged();
        return loco;
    }

    // ---- persistence ----------------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (owner != null) tag.putUUID("Owner", owner);
        if (enginePos != null) tag.put("Engine", NbtUtils.writeBlockPos(enginePos));
        tag.putInt("Stored", stored);
        // requests are not saved; only the UUIDs of the locomotives out.
        ListTag list = new ListTag();
        // Each UUID is written as an int-array tag, which is why loading reads the list as
        // TAG_INT_ARRAY.
        for (UUID id : out) list.add(NbtUtils.createUUID(id));
        tag.put("Out", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Missing keys load as no owner, no engine and 0 stored.
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        enginePos = NbtUtils.readBlockPos(tag, "Engine").orElse(null);
        stored = tag.getInt("Stored");
        out.clear();
        for (Tag t : tag.getList("Out", Tag.TAG_INT_ARRAY)) {
            out.add(NbtUtils.loadUUID(t));
        }
    }

    // ---- lookup & anim -----------------------------------------------------------------

    /** The depot at this position, or null if it is not loaded or not a depot. */
    @Nullable
    public static LocomotiveDepotBlockEntity at(Level level, @Nullable BlockPos pos) {
        // Checks isLoaded first, so a lookup never loads a chunk.
        if (pos == null || !level.isLoaded(pos)) return null;
        return level.getBlockEntity(pos) instanceof LocomotiveDepotBlockEntity depot ? depot : null;
    }

    private static final RawAnimation OPEN = RawAnimation.begin().thenPlay("open");

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Stays stopped and plays only when triggered. The controller and animation names must
        // match the triggerAnim("doors", "open") calls.
        controllers.add(new AnimationController<>(this, "doors", 0, state -> PlayState.STOP)
                .triggerableAnim("open", OPEN));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
