package org.cyvitix.fate_tensura_addon.altriacaster;

import java.util.List;

import net.minecraft.world.level.saveddata.SavedData;

import org.cyvitix.fate_tensura_addon.network.AltriaCasterPayloads;

/**
 * Camelot Walls server state: each caster's wall, who may cross it (owner + passers), plus
 * the raise and lower queues. A wall is a two-thick square ring around its centre, 10 blocks
 * high over the terrain, with a ladder up the inner face of every side; lowering puts the
 * replaced blocks back.
 */
public final class CamelotWalls extends SavedData {
    /** Blocks placed/removed per server tick — paced, visible, cheap. */
    public static final int PER_TICK = 1500;
    /**
     * pending and pendingStates are parallel lists, and so are placed and originals. Every add or
     * remove must touch both lists of a pair at the same index.
     */
    public static final class Wall {
        public java.util.UUID owner;
        public net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dim;
        public net.minecraft.core.BlockPos center;
        public int radius;
        /**
         * Set to the full size() when raised. Once the queue drains it drops to the wall blocks
         * actually standing.
         */
        public int reserved; // stones held for it, refunded once it is lowered
        public boolean lowering;
        // Not synced: the block queues, with state ids aligned by index.
        final java.util.List<Long> pending = new java.util.ArrayList<>();
        final java.util.List<Integer> pendingStates = new java.util.ArrayList<>();
        final java.util.List<Long> placed = new java.util.ArrayList<>();
        final java.util.List<Integer> originals = new java.util.ArrayList<>(); // state id per placed pos
        public java.util.List<java.util.UUID> passers = new java.util.ArrayList<>();

        public boolean contains(net.minecraft.core.BlockPos pos) { return inWall(center, radius, pos); }
        /**
         * True when nothing is left to place and no lowering is underway.
         */
        public boolean done() { return pending.isEmpty() && !lowering; }
    }

    private final java.util.Map<java.util.UUID, Wall> walls = new java.util.HashMap<>();

    /**
     * All walls, in any dimension, are stored in the overworld's data storage.
     */
    public static CamelotWalls get(net.minecraft.server.MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(CamelotWalls::new, CamelotWalls::load, null),
                "fate_tensura_addon_camelot_walls");
    }

    public Wall of(java.util.UUID owner) { return walls.get(owner); }

    /** True if {@code pos} is on the ring of a wall centred at {@code center}. */
    public static boolean inWall(net.minecraft.core.BlockPos center, int r, net.minecraft.core.BlockPos pos) {
        // Chebyshev distance: the ring is every column at d = r or r+1. Membership is limited to
        // 48 blocks above or below the centre's Y, whatever the terrain.
        int d = Math.max(Math.abs(pos.getX() - center.getX()), Math.abs(pos.getZ() - center.getZ()));
        int dy = pos.getY() - center.getY();
        return d >= r && d <= r + 1 && dy >= -48 && dy <= 48;
    }

    /** Columns of the two-thick ring at Chebyshev distance r and r+1, corners included. */
    private static java.util.List<int[]> columns(int r) {
        java.util.List<int[]> out = new java.util.ArrayList<>();
        // Scans the (2r+3)-square, giving 16r+8 columns for r >= 1, e.g. 88 for r = 5.
        for (int x = -r - 1; x <= r + 1; x++)
            for (int z = -r - 1; z <= r + 1; z++)
                if (Math.max(Math.abs(x), Math.abs(z)) >= r)
                    out.add(new int[]{x, z});
        return out;
    }

    public static final int HEIGHT = 10;

    /** Merlons: one extra block on alternate columns of the outer ring. */
    private static boolean crenel(int x, int z, int r) {
        int d = Math.max(Math.abs(x), Math.abs(z));
        // floorMod keeps the parity right for negative offsets. Corners are always merlons, and
        // each ring gets 4(r+1) of them.
        return d == r + 1 && Math.floorMod(x + z, 2) == 0;
    }

    /** Total stone a wall needs: the 10-high ring plus its crenellations. */
    public static int size(int radius) {
        int n = 0;
        // Ladders are not counted. Example: r = 5 gives 10*88 + 24 = 904.
        for (int[] c : columns(radius)) n += HEIGHT + (crenel(c[0], c[1], radius) ? 1 : 0);
        return n;
    }

    /** Largest ring within [lo,hi] this many stones can raise (-1 if even lo doesn't fit). */
    public static int radiusFor(long stones, int lo, int hi) {
        int best = -1;
        // size() grows with r, so the last fit is the largest. Example: 904 stones give 5, because
        // r = 6 needs 1068. If lo > hi the result is -1.
        for (int r = lo; r <= hi; r++) if (size(r) <= stones) best = r;
        return best;
    }

    /**
     * Queues a radius-{@code radius} wall ring at {@code center}: a ladder up the inner face of
     * each side, then every ring column {@link #HEIGHT} (plus merlon) blocks above its terrain.
     */
    public void raise(net.minecraft.server.level.ServerLevel level, java.util.UUID owner,
                      net.minecraft.core.BlockPos center, int radius) {
        Wall w = new Wall();
        w.owner = owner;
        w.dim = level.dimension();
        w.center = center;
        w.radius = radius;
        // Each ladder stands just inside the ring and climbs to HEIGHT above the wall column
        // behind it.
        int wall = net.minecraft.world.level.block.Block.getId(
                org.cyvitix.fate_tensura_addon.registry.altriacaster.AltriaCasterItems.CAMELOT_WALL.get().defaultBlockState());
        var types = net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES;
        var faces = new net.minecraft.core.Direction[] {
                net.minecraft.core.Direction.NORTH, net.minecraft.core.Direction.SOUTH,
                net.minecraft.core.Direction.WEST, net.minecraft.core.Direction.EAST };
        // One ladder per side, on the axis through the centre, one block inside the ring's inner
        // edge.
        int[][] ladderAt = { {0, radius - 1}, {0, -radius + 1}, {radius - 1, 0}, {-radius + 1, 0} };
        for (int s = 0; s < 4; s++) {
            int lx = center.getX() + ladderAt[s][0];
            int lz = center.getZ() + ladderAt[s][1];
            // A ladder facing away from the wall hangs on the wall block behind it.
            var back = faces[s].getOpposite(); // step toward the wall
            int base = level.getHeight(types, lx, lz);
            int backCol = level.getHeight(types, lx + back.getStepX(), lz + back.getStepZ());
            // The top is measured from the wall column's ground, not the ladder's own, so the
            // ladder ends flush with the wall top, not the merlon. If the inner ground is 10 or
            // more higher, no ladder is queued.
            int top = backCol + HEIGHT; // level with the wall behind it
            int ladderId = net.minecraft.world.level.block.Block.getId(
                    net.minecraft.world.level.block.Blocks.LADDER.defaultBlockState()
                            .setValue(net.minecraft.world.level.block.LadderBlock.FACING, faces[s]));
            // Queued top-down because tick() pops from the end, which places bottom-up. Ladders
            // are queued before the wall, so they are placed only after every wall block.
            for (int y = top - 1; y >= base; y--) {
                w.pending.add(new net.minecraft.core.BlockPos(lx, y, lz).asLong());
                w.pendingStates.add(ladderId);
            }
        }
        for (int[] c : columns(radius)) {
            int x = center.getX() + c[0], z = center.getZ() + c[1];
            int base = level.getHeight(types, x, z);
            int h = HEIGHT + (crenel(c[0], c[1], radius) ? 1 : 0);
            for (int y = base + h - 1; y >= base; y--) {
                w.pending.add(new net.minecraft.core.BlockPos(x, y, z).asLong());
                w.pendingStates.add(wall);
            }
        }
        // Ladders cost nothing. Blocks skipped during placement are refunded when the queue
        // drains.
        w.reserved = size(radius);
        // One wall per owner: an earlier entry for this owner is replaced together with its
        // queues.
        walls.put(owner, w);
        setDirty();
    }

    /** Marks the wall for lowering; the tick pops it off block by block, then refunds its stones. */
    public void lower(java.util.UUID owner) {
        Wall w = walls.get(owner);
        if (w == null) return;
        // Blocks never placed are dropped. Lowering only undoes the placed list.
        w.pending.clear(); // stop adding blocks; reverse the placed list next
        w.pendingStates.clear();
        w.lowering = true;
        setDirty();
    }

    /** Paced raising and lowering; {@code refund} gives {@code owner} back unused or reserved stones. */
    public void tick(net.minecraft.server.MinecraftServer server,
                     java.util.function.BiConsumer<java.util.UUID, Integer> refund) {
        boolean dirty = false;
        for (var it = walls.values().iterator(); it.hasNext(); ) {
            Wall w = it.next();
            var level = server.getLevel(w.dim);
            // A wall whose dimension is not loaded waits untouched.
            if (level == null) continue;
            if (w.lowering) {
                int n = 0;
                // Newest first, so ladders come down before the wall and each column comes down
                // top-first.
                while (!w.placed.isEmpty() && n++ < PER_TICK) {
                    int i = w.placed.size() - 1;
                    net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.of(w.placed.remove(i));
                    int original = w.originals.remove(i);
                    // Only break what still IS our wall — never someone else's block.
                    var now = level.getBlockState(pos);
                    // A block that is no longer wall or ladder keeps its current state, and its
                    // recorded original is discarded.
                    if (now.is(org.cyvitix.fate_tensura_addon.registry.altriacaster.AltriaCasterItems.CAMELOT_WALL.get())
                            || now.is(net.minecraft.world.level.block.Blocks.LADDER))
                        level.setBlock(pos, net.minecraft.world.level.block.Block.stateById(original), 2);
                }
                if (w.placed.isEmpty()) {
                    // If the wall was lowered before its queue drained, reserved is still the full
                    // size, so the whole reservation comes back.
                    refund.accept(w.owner, w.reserved);
                    it.remove();
                    dirty = true;
                }
                setDirty();
                continue;
            }
            if (!w.pending.isEmpty()) {
                int n = 0;
                while (!w.pending.isEmpty() && n++ < PER_TICK) {
                    int last = w.pending.size() - 1; // from the end: each column goes up bottom-first
                    net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.of(w.pending.remove(last));
                    net.minecraft.world.level.block.state.BlockState put =
                            net.minecraft.world.level.block.Block.stateById(w.pendingStates.remove(last));
                    // Skipped positions are not recorded, so lowering never touches them.
                    if (level.isOutsideBuildHeight(pos)) continue;
                    net.minecraft.world.level.block.state.BlockState prev = level.getBlockState(pos);
                    // Occupied spots and block entities are left alone, and their stone is
                    // refunded later.
                    if (!(prev.isAir() || prev.canBeReplaced())) continue; // keep what's there
                    if (level.getBlockEntity(pos) != null) continue;
                    w.placed.add(pos.asLong());
                    w.originals.add(net.minecraft.world.level.block.Block.getId(prev));
                    level.setBlock(pos, put, 2);
                }
                // Runs once: on later ticks the queue is empty and this branch is skipped.
                if (w.pending.isEmpty()) {
                    // Counts only wall blocks still standing, not ladders. Example: of 904
                    // reserved, if 30 were skipped, 874 stay reserved and 30 are refunded.
                    int stones = 0; // queue drained: keep the stones actually placed, refund the rest
                    for (long p : w.placed)
                        if (level.getBlockState(net.minecraft.core.BlockPos.of(p))
                                .is(org.cyvitix.fate_tensura_addon.registry.altriacaster.AltriaCasterItems.CAMELOT_WALL.get())) stones++;
                    refund.accept(w.owner, w.reserved - stones);
                    w.reserved = stones;
                    dirty = true;
                }
                setDirty();
            }
        }
        // Rebuild the passer lists once a second.
        if (server.getTickCount() % 20 == 3) dirty |= passers(server);
        // Clients are pushed the wall list only when a wall is removed, finishes raising, or its
        // passers change.
        if (dirty) sync(server, null);
    }

    /** Rebuilds every wall's passer list; true if any changed (for push-on-change). */
    private boolean passers(net.minecraft.server.MinecraftServer server) {
        boolean any = false;
        for (Wall w : walls.values()) {
            java.util.List<java.util.UUID> list = new java.util.ArrayList<>();
            list.add(w.owner);
            // Allies count only while the caster is online. Otherwise the list is the owner alone.
            var serverPlayer = server.getPlayerList().getPlayer(w.owner);
            if (serverPlayer != null) // being allied with the caster lets you pass
                for (var other : server.getPlayerList().getPlayers())
                    if (other != serverPlayer
                            && (other.isAlliedTo(serverPlayer) || serverPlayer.isAlliedTo(other)))
                        list.add(other.getUUID());
            // Compared in order, so a reordered player list also counts as a change.
            if (!list.equals(w.passers)) { w.passers = list; any = true; }
        }
        return any;
    }

    public void sync(net.minecraft.server.MinecraftServer server, net.minecraft.server.level.ServerPlayer only) {
        java.util.List<AltriaCasterPayloads.WallInfo> list = new java.util.ArrayList<>();
        for (Wall w : walls.values()) if (!w.lowering) // a going wall stops being a wall
            list.add(new AltriaCasterPayloads.WallInfo(w.dim.location(), w.center, w.radius, w.passers));
        var payload = new AltriaCasterPayloads.Walls(list);
        // A non-null player gets a private copy. Null broadcasts to everyone.
        if (only != null)
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(only, payload);
        else
            net.neoforged.neoforge.network.PacketDistributor.sendToAllPlayers(payload);
    }

    // ===== Queries =====

    /** Client mirror — filled by the sync packet. */
    public static volatile List<AltriaCasterPayloads.WallInfo> CLIENT = List.of();

    /**
     * May {@code entity} pass {@code pos} in {@code level}?
     *
     * <ul>
     *   <li>The caster and the wall's passers always.</li>
     *   <li>On the server also the caster's allies, and projectiles whose owner is the caster
     *       or a passer.</li>
     *   <li>All other entities never.</li>
     * </ul>
     */
    public static boolean passes(net.minecraft.world.level.Level level,
                                 net.minecraft.world.entity.Entity entity,
                                 net.minecraft.core.BlockPos pos) {
        // The client knows only the synced passer lists: allies and projectiles are not checked
        // here, so the client answer can be stricter than the server's.
        if (level.isClientSide()) {
            for (var w : CLIENT) {
                if (w.dim().equals(level.dimension().location())
                        && inWall(w.center(), w.radius(), pos) && w.passers().contains(entity.getUUID()))
                    return true;
            }
            return false;
        }
        if (level instanceof net.minecraft.server.level.ServerLevel sl) {
            // The first wall that grants passage wins. A position on no wall returns false.
            for (Wall w : get(sl.getServer()).walls.values()) {
                if (w.dim != level.dimension() || !w.contains(pos)) continue;
                if (w.passers.contains(entity.getUUID())) return true;
                // Allies of the caster move freely (either direction of alliance counts).
                var serverPlayer = sl.getServer().getPlayerList().getPlayer(w.owner);
                if (serverPlayer != null
                        && (entity.isAlliedTo(serverPlayer) || serverPlayer.isAlliedTo(entity)))
                    return true;
                // Projectiles pass when their owner is the caster or a passer.
                if (entity instanceof net.minecraft.world.entity.projectile.Projectile p
                        && p.getOwner() != null
                        && (p.getOwner().getUUID().equals(w.owner) || w.passers.contains(p.getOwner().getUUID())))
                    return true;
            }
        }
        return false;
    }

    // ===== SavedData =====

    @Override
    public net.minecraft.nbt.CompoundTag save(net.minecraft.nbt.CompoundTag tag,
                                              net.minecraft.core.HolderLookup.Provider registries) {
        // Passers are not saved. They are rebuilt from scratch after loading.
        var list = new net.minecraft.nbt.ListTag();
        for (Wall w : walls.values()) {
            var t = new net.minecraft.nbt.CompoundTag();
            t.putUUID("owner", w.owner);
            t.putString("dim", w.dim.location().toString());
            t.putLong("center", w.center.asLong());
            t.putInt("radius", w.radius);
            t.putInt("reserved", w.reserved);
            t.putBoolean("lowering", w.lowering);
            t.putLongArray("pending", w.pending);
            t.putIntArray("pendingStates", w.pendingStates);
            t.putLongArray("placed", w.placed);
            t.putIntArray("originals", w.originals);
            list.add(t);
        }
        tag.put("walls", list);
        return tag;
    }

    private static CamelotWalls load(net.minecraft.nbt.CompoundTag tag,
                                     net.minecraft.core.HolderLookup.Provider registries) {
        var data = new CamelotWalls();
        // 10 is the NBT compound tag type.
        for (var e : tag.getList("walls", 10)) {
            var t = (net.minecraft.nbt.CompoundTag) e;
            Wall w = new Wall();
            w.owner = t.getUUID("owner");
            w.dim = net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION,
                    net.minecraft.resources.ResourceLocation.parse(t.getString("dim")));
            w.center = net.minecraft.core.BlockPos.of(t.getLong("center"));
            w.radius = t.getInt("radius");
            w.reserved = t.getInt("reserved");
            w.lowering = t.getBoolean("lowering");
            for (long v : t.getLongArray("pending")) w.pending.add(v);
            for (int v : t.getIntArray("pendingStates")) w.pendingStates.add(v);
            // A state id could otherwise be applied to the wrong position, so both lists are
            // discarded.
            if (w.pendingStates.size() != w.pending.size()) { // misaligned queues are dropped
                w.pending.clear();
                w.pendingStates.clear();
            }
            for (long v : t.getLongArray("placed")) w.placed.add(v);
            for (int v : t.getIntArray("originals")) w.originals.add(v);
            // The owner alone can pass until the next once-a-second rebuild.
            w.passers.add(w.owner);
            data.walls.put(w.owner, w);
        }
        return data;
    }
}
