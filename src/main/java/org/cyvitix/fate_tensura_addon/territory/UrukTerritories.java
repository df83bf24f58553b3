/*
 * Keeps one saved territory per owner UUID, each holding a wall planned around that owner's
 * connected chunk claims, its ladders, open door columns, build progress and ballista ids. plan
 * reads the claims and terrain and returns a Plan, and raise stores it in the owner's Territory
 * and resets progress. Each call to tick then places a batch of columns per territory and, once
 * every column has been processed, the ladders. toggleDoor and dismantle later edit the placed
 * blocks, and fellTrees clears trees along the same edge strip. save and load move every territory
 * to and from one NBT list in the overworld's data storage.
 */
package org.cyvitix.fate_tensura_addon.territory;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;

import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.jetbrains.annotations.Nullable;

/**
 * Saved per-owner territories: a wall planned along the edge of the owner's connected chunk claims,
 * raised a few columns a tick, with ladders and toggleable doors.
 */
public class UrukTerritories extends SavedData {

    /**
     * Each column's top starts this many blocks above its ground before smoothing, so an
     * unsmoothed column fills ground up to ground + HEIGHT - 1.
     */
    public static final int HEIGHT = 8;
    /**
     * Rows of columns per open edge, counted inward from the chunk border; row 0 is the outer
     * face.
     */
    public static final int THICK = 3;
    /**
     * Largest drop allowed between the tops of two adjacent wall columns after smoothing.
     */
    public static final int STEP = 2;
    /**
     * Column budget per territory per tick call; columns that are skipped as unloaded still use
     * it.
     */
    public static final int COLUMNS_PER_TICK = 10;
    /**
     * Cap passed to the connected-claims search in plan and fellTrees.
     */
    public static final int MAX_CHUNKS = 400;
    /**
     * Number of blocks, counted up from a door column's ground, that are kept as air while its
     * door is open.
     */
    public static final int DOOR_HIGH = 4;

    /**
     * Indexed by side number: 0 north (min z), 1 south (max z), 2 west (min x), 3 east (max x),
     * each pointing outward from the claims.
     */
    private static final Direction[] SIDES = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};

    private static final String DATA = "fate_tensura_addon_uruk_territories";

    /**
     * One wall column: packed x and z, the side and row it was given in plan, its ground y, the
     * exclusive top y of its wall blocks, and whether one extra merlon block sits at top.
     */
    public record Column(long pos, int side, int row, int ground, int top, boolean merlon) {
        public int x() {
            // x is the high word; the int cast of the low word in z() restores negative values, so
            // pack(3, -2) gives z() = -2.
            return (int) (pos >> 32);
        }

        public int z() {
            return (int) pos;
        }

        /**
         * The coordinate running along the edge is x for north and south and z for west and east,
         * and across is the other one; toggleDoor compares both.
         */
        int along() {
            return side < 2 ? x() : z();
        }

        int across() {
            return side < 2 ? z() : x();
        }
    }

    /**
     * Ladder spot just inside the wall; top is exclusive and equals the top of the wall column one
     * step outward.
     */
    public record Ladder(long pos, int side, int ground, int top) {
    }

    /**
     * Mutable wall state of one owner. set replaces it wholesale, and tick advances built.
     */
    public static final class Territory {
        public final UUID owner;
        public ResourceKey<Level> dimension = Level.OVERWORLD;
        public final List<Column> wall = new ArrayList<>();
        public final List<Ladder> ladders = new ArrayList<>();
        /** Wall columns whose lower blocks are left open as a door. */
        public final Set<Long> doors = new HashSet<>();
        /**
         * Number of open chunk sides that the plan found.
         */
        public int edges;
        /**
         * Lazy pos-to-column lookup, built on the first column() call and dropped by set.
         */
        private Map<Long, Column> index;
        /**
         * Count of wall entries tick has already processed, also the index of the next one.
         */
        public int built;
        /**
         * Set once the ladders are placed, so tick stops visiting a finished territory.
         */
        public boolean laddersUp;
        public final List<UUID> ballistas = new ArrayList<>();

        Territory(UUID owner) {
            this.owner = owner;
        }

        public boolean hasWall() {
            return !wall.isEmpty();
        }

        /**
         * False for an empty wall, so a dismantled territory never counts as done.
         */
        public boolean done() {
            return hasWall() && built >= wall.size();
        }

        @Nullable
        public Column column(Level level, int x, int z) {
            // Another dimension or an empty wall matches nothing.
            if (level.dimension() != dimension || wall.isEmpty()) {
                return null;
            }
            if (index == null) {
                index = new HashMap<>();
                for (Column c : wall) {
                    index.put(c.pos, c);
                }
            }
            return index.get(pack(x, z));
        }

        public boolean isWallColumn(Level level, int x, int z) {
            return column(level, x, z) != null;
        }

        /**
         * Replaces the wall and ladders and clears doors, the index and progress, but leaves
         * ballistas; load restores doors, built and laddersUp only after this call.
         */
        void set(ResourceKey<Level> dimension, Plan plan) {
            this.dimension = dimension;
            wall.clear();
            wall.addAll(plan.columns);
            ladders.clear();
            ladders.addAll(plan.ladders);
            doors.clear();
            edges = plan.edges;
            index = null;
            built = 0;
            laddersUp = false;
        }
    }

    /**
     * Result of plan: the columns in build order, the ladders with final heights, and the
     * open-edge count.
     */
    public record Plan(List<Column> columns, List<Ladder> ladders, int edges) {
    }

    private final Map<UUID, Territory> byOwner = new HashMap<>();

    /**
     * Lives in the overworld's data storage whatever dimension a wall is in, and is created empty
     * when no save exists.
     */
    public static UrukTerritories get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(
                UrukTerritories::new, UrukTerritories::load, null), DATA);
    }

    /** Packs block x into the high and z into the low 32 bits. */
    public static long pack(int x, int z) {
        return ((long) x << 32) | (z & 0xffffffffL);
    }

    @Nullable
    public Territory of(UUID owner) {
        return byOwner.get(owner);
    }

    /**
     * Marks the data dirty even when the territory already existed.
     */
    public Territory ensure(UUID owner) {
        Territory t = byOwner.computeIfAbsent(owner, Territory::new);
        setDirty();
        return t;
    }

    /**
     * True for any owner with an entry, even one whose wall is empty.
     */
    public boolean isKing(UUID owner) {
        return byOwner.containsKey(owner);
    }

    @Nullable
    public Territory wallAt(Level level, int x, int z) {
        // Linear scan over all territories; where walls overlap, the first territory in map order
        // wins.
        for (Territory t : byOwner.values()) {
            if (t.isWallColumn(level, x, z)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Checks only claim ownership of the chunk that contains x and z, so y plays no part.
     */
    public static boolean inLand(ServerLevel level, UUID owner, double x, double z) {
        return ChunkClaims.get(level).isOwnedBy(level.dimension(),
                new ChunkPos(BlockPos.containing(x, 0, z)), owner);
    }

    // Land

    private static int ground(ServerLevel level, int x, int z) {
        // Starts at the top block given by the world-surface heightmap and steps down past free
        // blocks, tree blocks and fluids; the result is one above the first other block, so grass
        // at 63 under a tree gives 64. If the scan reaches the minimum build height it stops there
        // and returns one above it.
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1, z);
        while (p.getY() > level.getMinBuildHeight()) {
            BlockState state = level.getBlockState(p);
            if (free(state) || tree(state) || !state.getFluidState().isEmpty()) {
                p.move(Direction.DOWN);
                continue;
            }
            break;
        }
        return p.getY() + 1;
    }

    private static boolean tree(BlockState state) {
        return state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES) || state.is(Blocks.VINE)
                || state.is(Blocks.BEE_NEST) || state.is(Blocks.MANGROVE_ROOTS) || state.is(Blocks.MOSS_CARPET)
                || state.is(Blocks.COCOA);
    }

    /**
     * Removes every tree touching the strip along the open edges of the owner's claims, from one block
     * outside up to the row just inside the wall.
     */
    public static void fellTrees(ServerLevel level, ChunkPos start, UUID owner) {
        Set<ChunkPos> land = ChunkClaims.get(level).getConnectedTerritory(level.dimension(), start, owner, MAX_CHUNKS);
        Set<Long> line = new HashSet<>();
        for (ChunkPos c : land) {
            int x0 = c.getMinBlockX(), z0 = c.getMinBlockZ();
            int x1 = c.getMaxBlockX(), z1 = c.getMaxBlockZ();
            // A side is open when the neighbouring chunk in that direction is not in the connected
            // land, with indices matching SIDES.
            boolean[] open = {
                    !land.contains(new ChunkPos(c.x, c.z - 1)),
                    !land.contains(new ChunkPos(c.x, c.z + 1)),
                    !land.contains(new ChunkPos(c.x - 1, c.z)),
                    !land.contains(new ChunkPos(c.x + 1, c.z))};
            for (int side = 0; side < 4; side++) {
                if (!open[side]) {
                    continue;
                }
                for (int i = 0; i < 16; i++) {
                    // Unlike plan, k runs from -1 to THICK: from one column outside the claims
                    // through the first row inside the wall. For side 0 of a chunk at block (0,0)
                    // with i = 5, k = -1 gives (5, -1) and k = THICK gives (5, 3).
                    for (int k = -1; k <= THICK; k++) {
                        int x = side < 2 ? x0 + i : (side == 2 ? x0 + k : x1 - k);
                        int z = side == 0 ? z0 + k : (side == 1 ? z1 - k : z0 + i);
                        line.add(pack(x, z));
                    }
                }
            }
        }
        Set<Long> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        for (long col : line) {
            int x = (int) (col >> 32), z = (int) col;
            int surface = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
            // Seed tree blocks are looked for only in the 40 blocks below each column's surface.
            for (int y = surface - 40; y < surface; y++) {
                BlockPos p = new BlockPos(x, y, z);
                if (tree(level.getBlockState(p)) && seen.add(p.asLong())) {
                    queue.add(p);
                }
            }
        }
        int felled = 0;
        // Breadth-first flood through all 26 neighbours, stopping after 60,000 removals.
        while (!queue.isEmpty() && felled < 60_000) {
            BlockPos p = queue.poll();
            // Checked again because the block may have changed since it was queued.
            if (!tree(level.getBlockState(p))) {
                continue;
            }
            // Notify clients only, without neighbour shape updates.
            level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            felled++;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos n = p.offset(dx, dy, dz);
                        // Neighbours are marked seen before the tree test, so a block that is not
                        // part of a tree is checked at most once.
                        if (seen.add(n.asLong()) && tree(level.getBlockState(n))) {
                            queue.add(n);
                        }
                    }
                }
            }
        }
    }

    // Plan

    /**
     * Lays a wall THICK columns deep along every open edge of the owner's connected claims. Each
     * cross-section shares the highest top of its columns, and no column stands more than STEP blocks
     * below a neighbour. Ladders go inside the middle of each edge.
     */
    public static Plan plan(ServerLevel level, ChunkPos start, UUID owner) {
        Set<ChunkPos> land = ChunkClaims.get(level).getConnectedTerritory(level.dimension(), start, owner, MAX_CHUNKS);
        // Insertion order sets the order in which tick builds the columns.
        Map<Long, int[]> cols = new LinkedHashMap<>(); // pos -> {side, row, index along edge}
        // One entry per cross-section: the THICK positions from the outer row inward, used to
        // level tops across the wall.
        List<long[]> sections = new ArrayList<>();
        List<Ladder> ladderSpots = new ArrayList<>();
        int edges = 0;
        for (ChunkPos c : land) {
            int x0 = c.getMinBlockX(), z0 = c.getMinBlockZ();
            int x1 = c.getMaxBlockX(), z1 = c.getMaxBlockZ();
            boolean[] open = {
                    !land.contains(new ChunkPos(c.x, c.z - 1)),
                    !land.contains(new ChunkPos(c.x, c.z + 1)),
                    !land.contains(new ChunkPos(c.x - 1, c.z)),
                    !land.contains(new ChunkPos(c.x + 1, c.z))};
            for (int side = 0; side < 4; side++) {
                if (!open[side]) {
                    continue;
                }
                // Counted per open chunk side, so a straight edge three chunks long counts 3.
                edges++;
                // Each of the 16 positions along the chunk side yields one cross-section.
                for (int i = 0; i < 16; i++) {
                    long[] section = new long[THICK];
                    for (int k = 0; k < THICK; k++) {
                        int x = side < 2 ? x0 + i : (side == 2 ? x0 + k : x1 - k);
                        int z = side == 0 ? z0 + k : (side == 1 ? z1 - k : z0 + i);
                        long p = pack(x, z);
                        section[k] = p;
                        int[] prev = cols.get(p);
                        // A corner column reached from two sides keeps the lower row, so an outer
                        // row wins; on a tie the side recorded first stays.
                        if (prev == null || k < prev[1]) {
                            cols.put(p, new int[]{side, k, i});
                        }
                    }
                    sections.add(section);
                    // At i = 7 a ladder spot is proposed at row THICK, the block just inside the
                    // wall; for side 0 of a chunk at (0,0) that is (7, 3). It is checked against
                    // the claimed land before it is kept.
                    if (i == 7) {
                        int x = side < 2 ? x0 + i : (side == 2 ? x0 + THICK : x1 - THICK);
                        int z = side == 0 ? z0 + THICK : (side == 1 ? z1 - THICK : z0 + i);
                        if (land.contains(new ChunkPos(new BlockPos(x, 0, z)))) {
                            ladderSpots.add(new Ladder(pack(x, z), side, 0, 0));
                        }
                    }
                }
            }
        }
        // Each column starts HEIGHT above its own ground, so ground 64 gives top 72.
        Map<Long, Integer> ground = new HashMap<>();
        Map<Long, Integer> top = new HashMap<>();
        for (long p : cols.keySet()) {
            int g = ground(level, (int) (p >> 32), (int) p);
            ground.put(p, g);
            top.put(p, g + HEIGHT);
        }
        // Tops only ever rise, so repeating until a pass changes nothing, or for at most 256
        // passes, settles them.
        for (int pass = 0; pass < 256; pass++) {
            boolean changed = false;
            // Every column of a cross-section takes the section's highest top, so the wall is
            // level across its thickness.
            for (long[] section : sections) {
                int m = Integer.MIN_VALUE;
                for (long p : section) {
                    m = Math.max(m, top.get(p));
                }
                for (long p : section) {
                    if (top.get(p) != m) {
                        top.put(p, m);
                        changed = true;
                    }
                }
            }
            // A column more than STEP below a 4-neighbour is raised to that neighbour minus STEP;
            // with tops 72 and 78 the lower one becomes 76. Updates apply at once, so later
            // columns in the same pass already see them.
            for (long p : cols.keySet()) {
                int x = (int) (p >> 32), z = (int) p;
                int t = top.get(p);
                for (long n : new long[]{pack(x + 1, z), pack(x - 1, z), pack(x, z + 1), pack(x, z - 1)}) {
                    Integer tn = top.get(n);
                    if (tn != null && t < tn - STEP) {
                        t = tn - STEP;
                        changed = true;
                    }
                }
                top.put(p, t);
            }
            if (!changed) {
                break;
            }
        }
        List<Column> columns = new ArrayList<>();
        cols.forEach((p, info) -> columns.add(new Column(p, info[0], info[1],
                ground.get(p), top.get(p), info[1] == 0 && info[2] % 2 == 0)));
        List<Ladder> ladders = new ArrayList<>();
        for (Ladder l : ladderSpots) {
            // A spot that is itself a wall column, such as one next to another edge of the claims,
            // gets no ladder.
            if (cols.containsKey(l.pos)) {
                continue;
            }
            int x = (int) (l.pos >> 32), z = (int) l.pos;
            // The ladder climbs to the top of the wall column one step outward; if that position
            // is not a wall column, the spot is dropped.
            Direction out = SIDES[l.side];
            Integer wallTop = top.get(pack(x + out.getStepX(), z + out.getStepZ()));
            if (wallTop != null) {
                ladders.add(new Ladder(l.pos, l.side, ground(level, x, z), wallTop));
            }
        }
        return new Plan(columns, ladders, edges);
    }

    /**
     * Overwrites the territory with the plan and resets progress, so tick builds again from the
     * first column.
     */
    public void raise(Territory t, ResourceKey<Level> dimension, Plan plan) {
        t.set(dimension, plan);
        setDirty();
    }

    // Raising

    private static boolean wall(BlockState state) {
        return state.is(MagusBlocks.URUK_WALL.get()) || state.is(MagusBlocks.URUK_WALL_GLAZED.get());
    }

    public static boolean isWall(BlockState state) {
        return wall(state);
    }

    private static boolean free(BlockState state) {
        return state.isAir() || state.canBeReplaced();
    }

    /**
     * Fills a column from ground up to top, plus the merlon block; the top wall block and the
     * merlon are glazed, so ground 64 and top 72 with a merlon fill 64 to 72, with 71 and 72
     * glazed. Only free blocks are filled, so existing solid blocks stay. In a door column the
     * lowest DOOR_HIGH blocks are cleared instead, and only if they are wall blocks.
     */
    private static void build(ServerLevel level, Territory t, Column c) {
        boolean door = t.doors.contains(c.pos);
        int last = c.top + (c.merlon ? 1 : 0);
        for (int y = c.ground; y < last; y++) {
            BlockPos p = new BlockPos(c.x(), y, c.z());
            if (door && y < c.ground + DOOR_HIGH) {
                if (wall(level.getBlockState(p))) {
                    level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            } else if (free(level.getBlockState(p))) {
                level.setBlock(p, (y >= c.top - 1 ? MagusBlocks.URUK_WALL_GLAZED : MagusBlocks.URUK_WALL)
                        .get().defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
    }

    public static void tick(MinecraftServer server) {
        UrukTerritories data = get(server);
        for (Territory t : data.byOwner.values()) {
            // Skips territories with no wall or fully finished ones; a done wall whose ladders are
            // still pending still gets its ladder step.
            if (!t.hasWall() || (t.done() && t.laddersUp)) {
                continue;
            }
            // A territory whose dimension is not available is skipped, and its progress is kept.
            ServerLevel level = server.getLevel(t.dimension);
            if (level == null) {
                continue;
            }
            int n = 0;
            while (n < COLUMNS_PER_TICK && t.built < t.wall.size()) {
                Column c = t.wall.get(t.built);
                // A column whose base block is not loaded is passed over, yet it still uses budget
                // and advances built, so tick does not come back to it.
                if (level.isLoaded(new BlockPos(c.x(), c.ground, c.z()))) {
                    build(level, t, c);
                    // Checked before built advances, so a sound plays for column 0 and every 16th
                    // column after it.
                    if (t.built % 16 == 0) {
                        level.playSound(null, c.x(), c.ground, c.z(), SoundEvents.STONE_PLACE, SoundSource.BLOCKS, 1f, 0.7f);
                    }
                }
                n++;
                t.built++;
            }
            // Ladders are placed once, in the same call that processes the last column, and only
            // into free blocks. They face inward, so each rests against the wall block on its
            // outer side.
            if (t.done() && !t.laddersUp) {
                for (Ladder l : t.ladders) {
                    int x = (int) (l.pos >> 32), z = (int) l.pos;
                    BlockState ladder = Blocks.LADDER.defaultBlockState()
                            .setValue(LadderBlock.FACING, SIDES[l.side].getOpposite());
                    for (int y = l.ground; y < l.top; y++) {
                        BlockPos p = new BlockPos(x, y, z);
                        if (free(level.getBlockState(p))) {
                            level.setBlock(p, ladder, Block.UPDATE_CLIENTS);
                        }
                    }
                }
                t.laddersUp = true;
            }
            // Marks the data dirty on every call that visits a territory that is not finished.
            data.setDirty();
        }
    }

    /**
     * Opens or closes the door at a wall column together with the neighbouring columns of the same
     * side, across the whole wall thickness.
     *
     * @return true if the door is now open
     */
    public boolean toggleDoor(ServerLevel level, Territory t, int x, int z) {
        Column hit = t.column(level, x, z);
        if (hit == null) {
            return false;
        }
        // Takes the hit column's side within one column along the edge and fewer than THICK
        // across. Since a side's rows cover THICK consecutive coordinates, this spans the full
        // thickness, up to three columns along by THICK across.
        List<Column> span = new ArrayList<>();
        for (Column c : t.wall) {
            if (c.side == hit.side && Math.abs(c.along() - hit.along()) <= 1 && Math.abs(c.across() - hit.across()) < THICK) {
                span.add(c);
            }
        }
        // The new state follows the hit column alone and is applied to the whole span.
        boolean open = !t.doors.contains(hit.pos);
        for (Column c : span) {
            if (open) {
                t.doors.add(c.pos);
            } else {
                t.doors.remove(c.pos);
            }
        }
        // Rebuilding opens the door by clearing wall blocks, or closes it by refilling free
        // blocks.
        for (Column c : span) {
            build(level, t, c);
        }
        setDirty();
        return open;
    }

    /**
     * Removes ladder blocks from one below each ladder's ground to one above its top, and wall
     * blocks from two below each column's ground to one above its top, which covers the merlon. It
     * then clears the plan but keeps the dimension and ballistas.
     */
    public static void dismantle(ServerLevel level, Territory t) {
        for (Ladder l : t.ladders) {
            for (int y = l.ground - 1; y <= l.top + 1; y++) {
                BlockPos p = new BlockPos((int) (l.pos >> 32), y, (int) l.pos);
                if (level.getBlockState(p).is(Blocks.LADDER)) {
                    level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                }
            }
        }
        for (Column c : t.wall) {
            for (int y = c.ground - 2; y <= c.top + 1; y++) {
                BlockPos p = new BlockPos(c.x(), y, c.z());
                if (wall(level.getBlockState(p))) {
                    level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
        // The empty plan resets doors, built and laddersUp, so hasWall is false and tick skips
        // this territory.
        t.set(t.dimension, new Plan(List.of(), List.of(), 0));
    }

    // NBT

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Territory t : byOwner.values()) {
            CompoundTag e = new CompoundTag();
            e.putUUID("Owner", t.owner);
            e.putString("Dim", t.dimension.location().toString());
            // Columns are stored as four parallel arrays of length n, in wall order.
            int n = t.wall.size();
            long[] pos = new long[n];
            int[] ground = new int[n], top = new int[n];
            byte[] meta = new byte[n];
            for (int i = 0; i < n; i++) {
                Column c = t.wall.get(i);
                pos[i] = c.pos;
                ground[i] = c.ground;
                top[i] = c.top;
                // Packs side into bits 0 to 1, row into bits 2 to 4 and the merlon flag into bit
                // 5; side 3 and row 2 without a merlon give 3 | 8 = 11.
                meta[i] = (byte) (c.side | (c.row << 2) | (c.merlon ? 32 : 0));
            }
            e.put("Wall", new LongArrayTag(pos));
            e.put("Ground", new IntArrayTag(ground));
            e.put("Top", new IntArrayTag(top));
            e.put("Meta", new ByteArrayTag(meta));
            int m = t.ladders.size();
            long[] lp = new long[m];
            // Three ints per ladder, in the order side, ground, top.
            int[] ld = new int[m * 3];
            for (int i = 0; i < m; i++) {
                Ladder l = t.ladders.get(i);
                lp[i] = l.pos;
                ld[i * 3] = l.side;
                ld[i * 3 + 1] = l.ground;
                ld[i * 3 + 2] = l.top;
            }
            e.put("Ladders", new LongArrayTag(lp));
            e.put("LadderData", new IntArrayTag(ld));
            e.put("Doors", new LongArrayTag(new ArrayList<>(t.doors)));
            e.putInt("Edges", t.edges);
            e.putInt("Built", t.built);
            e.putBoolean("LaddersUp", t.laddersUp);
            ListTag b = new ListTag();
            for (UUID id : t.ballistas) {
                b.add(NbtUtils.createUUID(id));
            }
            e.put("Ballistas", b);
            list.add(e);
        }
        tag.put("Kings2", list);
        return tag;
    }

    public static UrukTerritories load(CompoundTag tag, HolderLookup.Provider registries) {
        UrukTerritories data = new UrukTerritories();
        for (Tag raw : tag.getList("Kings2", Tag.TAG_COMPOUND)) {
            CompoundTag e = (CompoundTag) raw;
            Territory t = new Territory(e.getUUID("Owner"));
            long[] pos = e.getLongArray("Wall");
            int[] ground = e.getIntArray("Ground"), top = e.getIntArray("Top");
            byte[] meta = e.getByteArray("Meta");
            List<Column> columns = new ArrayList<>();
            // Stops at the shortest of the four arrays, so mismatched lengths drop trailing
            // columns instead of failing.
            for (int i = 0; i < pos.length && i < ground.length && i < top.length && i < meta.length; i++) {
                columns.add(new Column(pos[i], meta[i] & 3, (meta[i] >> 2) & 7, ground[i], top[i], (meta[i] & 32) != 0));
            }
            long[] lp = e.getLongArray("Ladders");
            int[] ld = e.getIntArray("LadderData");
            List<Ladder> ladders = new ArrayList<>();
            // A ladder is read only when its full triple is present; extra ints are ignored.
            for (int i = 0; i < lp.length && i * 3 + 2 < ld.length; i++) {
                ladders.add(new Ladder(lp[i], ld[i * 3], ld[i * 3 + 1], ld[i * 3 + 2]));
            }
            // set clears doors and progress, so those are read back only after this call.
            t.set(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(e.getString("Dim"))),
                    new Plan(columns, ladders, e.getInt("Edges")));
            for (long d : e.getLongArray("Doors")) {
                t.doors.add(d);
            }
            t.built = e.getInt("Built");
            t.laddersUp = e.getBoolean("LaddersUp");
            // Each ballista id is read back from the int-array form that NbtUtils.createUUID
            // wrote.
            for (Tag id : e.getList("Ballistas", Tag.TAG_INT_ARRAY)) {
                t.ballistas.add(NbtUtils.loadUUID(id));
            }
            data.byOwner.put(t.owner, t);
        }
        return data;
    }
}
