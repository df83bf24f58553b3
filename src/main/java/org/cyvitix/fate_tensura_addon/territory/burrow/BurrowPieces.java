package org.cyvitix.fate_tensura_addon.territory.burrow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.FurnaceBlock;
import net.minecraft.world.level.block.GrindstoneBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BellAttachType;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import org.cyvitix.fate_tensura_addon.registry.daikokuten.DaikokutenItems;
import org.jetbrains.annotations.Nullable;

/** The room catalogue and block-op generation for burrow pieces, plus applying
 *  those ops to the world. Coordinates in room plans are in the piece's own
 *  frame; rot 0 faces north. */
public final class BurrowPieces {
    /** Longest climb-out, in steps. */
    public static final int MAX_EXIT = 80;

    /** One block to write. Shell ops seal gaps in the surrounding earth; lining
     *  ops are finish laid after the dig. */
    public record Op(BlockPos pos, BlockState state, boolean shell, boolean lining) {
        /**
         * The short form is never lining.
         */
        public Op(BlockPos pos, BlockState state, boolean shell) { this(pos, state, shell, false); }
        /** An op that carves its cell to air. */
        public boolean dig() { return !shell && state.isAir(); }
    }

    /** Bare earth wall. */
    private static final BlockState SHELL = Blocks.PACKED_MUD.defaultBlockState();
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();

    private BurrowPieces() {}

    /** The dressing of a fine room: floor, the lowest wall course, the wall,
     *  the corner pillars, the ceiling and the ceiling lights. */
    public record Style(BlockState floor, BlockState base, BlockState wall,
                        BlockState pillar, BlockState ceiling, BlockState light) {}

    private static final Style[] STYLES = {
        null, // level 0 is the bare dug room
        new Style(Blocks.MUD_BRICKS.defaultBlockState(), Blocks.MUD_BRICKS.defaultBlockState(),
            Blocks.MUD_BRICKS.defaultBlockState(), Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState(),
            Blocks.SPRUCE_PLANKS.defaultBlockState(), Blocks.SHROOMLIGHT.defaultBlockState()),
        new Style(Blocks.SPRUCE_PLANKS.defaultBlockState(), Blocks.SPRUCE_PLANKS.defaultBlockState(),
            Blocks.BIRCH_PLANKS.defaultBlockState(), Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState(),
            Blocks.DARK_OAK_PLANKS.defaultBlockState(), Blocks.SHROOMLIGHT.defaultBlockState()),
        new Style(Blocks.DARK_OAK_PLANKS.defaultBlockState(), Blocks.DARK_OAK_PLANKS.defaultBlockState(),
            Blocks.SMOOTH_QUARTZ.defaultBlockState(), Blocks.RED_TERRACOTTA.defaultBlockState(),
            Blocks.DARK_OAK_PLANKS.defaultBlockState(), Blocks.OCHRE_FROGLIGHT.defaultBlockState())
    };

    public static @Nullable Style style(int quality) {
        // quality is clamped to 0..3: 0 or below gives null, the bare room, and above 3 gives
        // style 3.
        return STYLES[Math.max(0, Math.min(STYLES.length - 1, quality))];
    }

    public static Direction dir(int rot) {
        // from2DDataValue counts S, W, N, E, so adding 2 shifts the order to N, E, S, W. For
        // example rot 1 gives (1 + 2) & 3 = 3, which is east. Addition binds before the mask, and
        // the mask keeps negative or large rot in 0..3.
        return Direction.from2DDataValue(rot + 2 & 3); // 0 = N ... 3 = W
    }

    public static Rotation rotation(int rot) {
        return switch (rot & 3) {
            case 1 -> Rotation.CLOCKWISE_90;
            case 2 -> Rotation.CLOCKWISE_180;
            case 3 -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    /** The footprint in cells (x·z), rotated. */
    public static int[] cells(PieceKind kind, int rot) {
        // Odd rotations swap width and depth.
        return (rot & 1) == 0 ? new int[] { kind.w, kind.d } : new int[] { kind.d, kind.w };
    }

    /** Every cell a room piece claims; empty for anything that is not a room. */
    public static List<int[]> occupied(Burrows.Piece p) {
        PieceKind kind = p.type();
        List<int[]> out = new ArrayList<>();
        if (kind == null || !kind.room) return out;
        // There is one entry per cell per layer, so a two-layer room two cells wide and one deep
        // at rot 1 yields 1 × 2 × 2 = 4.
        int[] c = cells(kind, p.rot);
        for (int x = 0; x < c[0]; x++)
            for (int z = 0; z < c[1]; z++)
                for (int y = 0; y < kind.layers; y++)
                    out.add(new int[] { p.cx + x, p.cy + y, p.cz + z });
        return out;
    }

    /** World bounds a piece can touch, the pitfall's drop included. */
    public static AABB box(Burrows.Burrow b, Burrows.Piece p) {
        PieceKind kind = p.type();
        BlockPos c = b.cell(p.cx, p.cy, p.cz);
        if (kind == null) return new AABB(c);
        return switch (kind.shape) {
            case ROOM -> {
                int[] f = cells(kind, p.rot);
                // The pit below the floor reaches 4 blocks down (y -1 to -4), so the box grows by
                // that much.
                int below = kind == PieceKind.PITFALL ? 4 : 0; // the drop under the floor
                yield new AABB(c.getX(), c.getY() - below, c.getZ(),
                    c.getX() + f[0] * 7, c.getY() + 6 * kind.layers, c.getZ() + f[1] * 7);
            }
            case PASSAGE -> {
                // a is this cell's centre and e is the next cell's centre along the passage. The
                // 1.5 inflation reaches into the side lanes and their walls.
                BlockPos a = c.offset(3, 0, 3);
                BlockPos e = a.relative(dir(p.rot), 7);
                yield new AABB(a).minmax(new AABB(e))
                    .inflate(1.5, 0.0, 1.5)
                    .expandTowards(0.0, 5.0, 0.0); // headroom over the floor cell
            }
            case EXIT -> {
                BlockPos start = exitStart(b, p);
                // The last step is length - 1 forward and up, and its headroom adds height + 1.
                // The box goes two blocks above that.
                BlockPos end = start.relative(dir(p.rot), Math.max(0, p.length - 1))
                                     .above(p.length + p.height + 2);
                // The cell-centre block covers the short tunnel before the stairs.
                yield new AABB(c.offset(3, 1, 3)).minmax(new AABB(start)).minmax(new AABB(end))
                    .inflate(0.5, 0.0, 0.5);
            }
        };
    }

    /** Whether pos lies strictly inside the walls of any room of the burrow. */
    static boolean inRoom(Burrows.Burrow b, BlockPos pos) {
        for (Burrows.Piece p : b.pieces) {
            PieceKind kind = p.type();
            if (kind == null || !kind.room) continue;
            BlockPos c = b.cell(p.cx, p.cy, p.cz);
            int[] f = cells(kind, p.rot);
            int x = pos.getX() - c.getX(), y = pos.getY() - c.getY(), z = pos.getZ() - c.getZ();
            // Only offsets 1..size-2 count, so wall, floor and ceiling cells are not inside. In a
            // one-cell, one-layer room, x and z must be 1..5 and y must be 1..4.
            if (x > 0 && z > 0 && x < f[0] * 7 - 1 && z < f[1] * 7 - 1 && y > 0 && y < 6 * kind.layers - 1)
                return true;
        }
        return false;
    }

    // ---- room decoration catalogue -----------------------------------------

    /** Piece-local plan of a room's contents. */
    static final class Room {
        /**
         * Sizes are in blocks with walls and ceiling included: 7 per cell and 6 per layer.
         */
        final BlockState[][][] at; // [x][y][z], null = nothing placed
        final BlockState[][] top;  // [x][z] ceiling block used instead of the wall finish
        // Pool cells; each gets a shell block below it.
        final List<int[]> basin = new ArrayList<>();
        final int bx, by, bz, style;
        Room(int bx, int by, int bz, int style) {
            this.bx = bx; this.by = by; this.bz = bz; this.style = style;
            at = new BlockState[bx][by][bz];
            top = new BlockState[bx][bz];
        }
        /** Water in the floor layer; the cells are recorded so they get a shell beneath. */
        void pool(int x0, int z0, int x1, int z1) {
            // Writes go straight into the plan without the bounds check of set, so the rectangle
            // must lie within the room. The bathhouse pool at x 3..10 needs a room at least 11
            // blocks along x.
            for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
                at[x][0][z] = Blocks.WATER.defaultBlockState();
                basin.add(new int[] { x, z });
            }
        }

        void set(int x, int y, int z, BlockState s) {
            // Writes to the wall ring, to the ceiling layer or outside the plan are dropped
            // silently, so a fixture that does not fit a smaller room just vanishes. y = 0 is
            // accepted, so set can replace floor cells.
            if (x <= 0 || z <= 0 || x >= bx - 1 || z >= bz - 1 || y < 0 || y >= by - 1) return;
            at[x][y][z] = s;
        }
        /** Fills the interior at height y. */
        void floor(int y, BlockState s) {
            // Writes every interior cell at y directly, so y must be below by. A later call
            // overwrites the cells of an earlier one.
            for (int x = 1; x < bx - 1; x++) for (int z = 1; z < bz - 1; z++) at[x][y][z] = s;
        }
        /** Four corner fixtures on the floor of the bay starting at x0. */
        void corners(int x0, BlockState a, BlockState b, BlockState c, BlockState d) {
            set(x0, 1, 1, a);
            set(x0 + 4, 1, 1, b);
            set(x0, 1, 5, c);
            set(x0 + 4, 1, 5, d);
        }
        /** A hanging lantern at height 4 over (x,z). */
        void lantern(int x, int z) {
            set(x, 4, z, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        }
        /** A carpet panel over the floor. */
        void carpet(int x0, int z0, int x1, int z1, Block carpet) {
            for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) set(x, 1, z, carpet.defaultBlockState());
        }
        /** Two-cell bed: foot at (x,z), head toward `facing`. */
        void bed(int x, int z, Direction facing, Block bed) {
            BlockState s = bed.defaultBlockState().setValue(BedBlock.FACING, facing);
            set(x, 1, z, s.setValue(BedBlock.PART, BedPart.FOOT));
            set(x + facing.getStepX(), 1, z + facing.getStepZ(), s.setValue(BedBlock.PART, BedPart.HEAD));
        }
        /** Style-dependent extras in each bay's corners: stacked barrels, potted
         *  bamboo and hanging lanterns. */
        void touches() {
            // Bays repeat every 7 blocks along x (x0 = 1, 8, ...). Corners past the interior are
            // skipped, so a one-cell room gets one bay. The check is made here because these
            // writes bypass set.
            for (int x0 = 1; x0 < bx - 1; x0 += 7) for (int[] k : new int[][] {
                    { x0, 1 }, { x0 + 4, 1 }, { x0, 5 }, { x0 + 4, 5 } }) {
                int x = k[0], z = k[1];
                if (x >= bx - 1 || z >= bz - 1) continue;
                BlockState low = at[x][1][z];
                // The tiers add up: style 3 gets the second barrel, bamboo in empty corners and a
                // lantern.
                if (style >= 1 && low != null && low.is(Blocks.BARREL) && at[x][2][z] == null)
                    at[x][2][z] = low; // a second tier
                if (style >= 2 && low == null) at[x][1][z] = Blocks.POTTED_BAMBOO.defaultBlockState();
                if (style >= 3 && at[x][4][z] == null)
                    at[x][4][z] = Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true);
            }
        }
    }

    // ---- op generation ------------------------------------------------------

    private static List<Op> room(Burrows.Burrow b, Burrows.Piece p) {
        PieceKind kind = p.type();
        int bx = kind.w * 7, by = 6 * kind.layers, bz = kind.d * 7;
        Room room = new Room(bx, by, bz, p.style);
        room.floor(0, SHELL); // bare floor unless the decoration or style replaces it
        decorate(kind, p.variant, room);
        // Halls, shafts, traps and multi-layer rooms get no extras.
        if (kind != PieceKind.HALL && kind != PieceKind.SHAFT && !kind.trap() && kind.layers == 1)
            room.touches();
        Style style = style(p.style);
        if (style != null) { // undecorated floor takes the style's floor
            for (int x = 1; x < bx - 1; x++) for (int z = 1; z < bz - 1; z++)
                if (room.at[x][0][z] == SHELL) room.at[x][0][z] = style.floor();
        }
        BlockPos c = b.cell(p.cx, p.cy, p.cz);
        // fx and fz are the rotated footprint in blocks; bx and bz stay in plan order.
        int fx = cells(kind, p.rot)[0] * 7, fz = cells(kind, p.rot)[1] * 7;
        Rotation rotation = rotation(p.rot);
        Set<BlockPos> doors = carvedByOthers(b, p);

        List<Op> shell = new ArrayList<>(), dig = new ArrayList<>(), place = new ArrayList<>(),
                 lining = new ArrayList<>();
        for (int[] k : room.basin) // a sealed cell under each pool block
            shell.add(new Op(roomPos(c, p.rot, fx, fz, k[0], -1, k[1]), SHELL, true));
        // The scan runs top-down, so digs go ceiling first; place is reversed afterwards so
        // contents go in bottom-up.
        for (int y = by - 1; y >= 0; y--) for (int x = 0; x < bx; x++) for (int z = 0; z < bz; z++) {
            BlockPos pos = roomPos(c, p.rot, fx, fz, x, y, z);
            // The floor layer is not an edge. Its interior cells go in as contents from the plan,
            // while its outer ring and the ceiling are walling.
            boolean edge = x == 0 || z == 0 || x == bx - 1 || z == bz - 1 || y == by - 1;
            BlockState s = room.at[x][y][z];
            if (edge) {
                // Wall cells that a passage or exit digs through get no op at all, which leaves
                // the doorway open.
                if (!doors.contains(pos)) {
                    // Ceiling lights from top apply even in a bare room, and they are laid as
                    // lining rather than shell.
                    BlockState light = y == by - 1 ? room.top[x][z] : null;
                    if (light != null) lining.add(new Op(pos, light, false, true));
                    else if (style != null)
                        lining.add(new Op(pos, finish(style, x, y, z, bx, by, bz), false, true));
                    else shell.add(new Op(pos, SHELL, true));
                }
            } else if (s != null && !s.isAir()) {
                // The state turns with the piece, so facings of beds, smokers, ladders and
                // dispensers follow the roomPos mapping.
                place.add(new Op(pos, s.rotate(rotation), false));
            } else {
                dig.add(new Op(pos, AIR, false));
            }
        }
        // Lowest contents first, so supported blocks go in after their support.
        Collections.reverse(place);
        if (kind == PieceKind.PITFALL) pit(c, fx, fz, shell, dig, place);
        // Build order is: seal the shell, then dig, then place contents, then lay the lining. The
        // pit's ops were added to the same lists, so its shell is also sealed before anything is
        // dug.
        List<Op> all = new ArrayList<>(shell);
        all.addAll(dig);
        all.addAll(place);
        all.addAll(lining);
        return all;
    }

    /** Piece-local (x,y,z) → world, for the footprint rotation. */
    private static BlockPos roomPos(BlockPos c, int rot, int fx, int fz, int x, int y, int z) {
        return switch (rot & 3) {
            // Take a piece two cells wide and one deep at rot 1: fx = 7 and fz = 14. Local (0,y,0)
            // lands at offset (6,y,0) and local (13,y,6) at (0,y,13), so every cell stays inside
            // the rotated footprint.
            case 1 -> c.offset(fx - 1 - z, y, x);
            case 2 -> c.offset(fx - 1 - x, y, fz - 1 - z);
            case 3 -> c.offset(z, y, fz - 1 - x);
            default -> c.offset(x, y, z);
        };
    }

    /** The finish for one wall or ceiling cell: ceiling, corner pillars, and a
     *  base course under the wall. */
    private static BlockState finish(Style style, int x, int y, int z, int bx, int by, int bz) {
        if (y == by - 1) return style.ceiling();
        boolean corner = (x == 0 || x == bx - 1) && (z == 0 || z == bz - 1);
        if (corner) return style.pillar();
        return y <= 1 ? style.base() : style.wall(); // a base course, then walling
    }

    /** The pit's dripstone bed, below the carved floor. */
    private static void pit(BlockPos c, int fx, int fz,
                            List<Op> shell, List<Op> dig, List<Op> place) {
        BlockState point = Blocks.POINTED_DRIPSTONE.defaultBlockState()
            .setValue(PointedDripstoneBlock.TIP_DIRECTION, Direction.UP)
            .setValue(PointedDripstoneBlock.THICKNESS, DripstoneThickness.TIP);
        // The pit spans the whole footprint straight from the corner, needing no rotation. Its
        // outer ring is shell, y -1 and -2 are dug open, and y -4 is its floor.
        for (int y = -1; y >= -4; y--) for (int x = 0; x < fx; x++) for (int z = 0; z < fz; z++) {
            BlockPos pos = c.offset(x, y, z);
            boolean edge = x == 0 || z == 0 || x == fx - 1 || z == fz - 1;
            if (edge) shell.add(new Op(pos, SHELL, true));
            else if (y == -4) shell.add(new Op(pos, SHELL, true)); // the floor of the hole
            else if (y == -3) place.add(new Op(pos, point, false)); // bare tips showing upward
            else dig.add(new Op(pos, AIR, false)); // carved out with the room
        }
    }

    /** Furnishes a room plan for its kind and variant. */
    private static void decorate(PieceKind kind, int v, Room r) {
        switch (kind) {
            case HALL -> hall(r);
            case SHELTER -> shelter(v, r, 1);
            case DORMITORY -> {
                // Both bays share one palette: variant 2 uses palette 3, variant 0 uses palette 0,
                // and anything else uses palette 1. The carpet fills the two columns between the
                // bays at x 6..7.
                shelter(v == 2 ? 3 : v == 0 ? 0 : 1, r, 1);
                shelter(v == 2 ? 3 : v == 0 ? 0 : 1, r, 8);
                r.carpet(6, 1, 7, 5, v == 1 ? Blocks.YELLOW_CARPET : Blocks.RED_CARPET);
                if (v == 2) for (int x = 6; x <= 7; x++) for (int z : new int[] { 1, 5 })
                    r.set(x, 1, z, Blocks.POTTED_CHERRY_SAPLING.defaultBlockState());
            }
            case KITCHEN -> kitchen(v, r, 1);
            case GREAT_KITCHEN -> {
                kitchen(v == 2 ? 3 : v == 0 ? 0 : 1, r, 1);
                // The second kitchen runs one kind ahead of the first, except for variant 2: v0
                // gives 0 and 1, v1 gives 1 and 2, v2 gives 3 and 3.
                kitchen(v == 2 ? 3 : v == 0 ? 1 : 2, r, 8);
                // This is set after both kitchens, so it overrides the floors they laid.
                if (v == 2) r.floor(0, Blocks.DARK_OAK_PLANKS.defaultBlockState());
                else r.floor(0, Blocks.STONE_BRICKS.defaultBlockState());
                // x 6 gets the slab and x 7 the smoker.
                for (int x = 6; x <= 7; x++) r.set(x, 1, 1, x % 2 == 0 ? Blocks.SMOOTH_STONE_SLAB.defaultBlockState()
                    : Blocks.SMOKER.defaultBlockState().setValue(FurnaceBlock.FACING, Direction.SOUTH));
                for (int x = 6; x <= 7; x++)
                    r.set(x, 1, 5, Blocks.BARREL.defaultBlockState().setValue(BarrelBlock.FACING, Direction.UP));
            }
            case STORAGE -> {
                if (v == 3) { treasureStore(r); return; }
                r.floor(0, Blocks.SPRUCE_PLANKS.defaultBlockState());
                BlockState s = switch (v) {
                    case 1 -> Blocks.CHEST.defaultBlockState();
                    case 2 -> Blocks.HAY_BLOCK.defaultBlockState();
                    default -> Blocks.BARREL.defaultBlockState()
                        .setValue(BarrelBlock.FACING, Direction.UP);
                };
                r.corners(1, s, s, s, s);
                // Corner stacks grow with the style; chests are topped with barrels.
                int high = Math.min(4, (v == 1 ? 1 : 2) + r.style);
                BlockState upper = v == 1
                    ? Blocks.BARREL.defaultBlockState().setValue(BarrelBlock.FACING, Direction.UP) : s;
                for (int[] k : new int[][] { { 1, 1 }, { 5, 1 }, { 1, 5 }, { 5, 5 } })
                    for (int y = 2; y <= high; y++) r.set(k[0], y, k[1], upper);
                // A central barrel column for the finer styles.
                if (r.style >= 2) for (int y = 1; y <= r.style - 1; y++)
                    r.set(3, y, 3, Blocks.BARREL.defaultBlockState().setValue(BarrelBlock.FACING, Direction.UP));
                r.lantern(3, 3);
            }
            case SHRINE -> {
                if (v == 2) { goldenShrine(r); return; }
                r.floor(0, Blocks.DARK_OAK_PLANKS.defaultBlockState());
                r.carpet(2, 2, 4, 4, Blocks.RED_CARPET);
                BlockState hay = Blocks.HAY_BLOCK.defaultBlockState();
                BlockState barrel = Blocks.BARREL.defaultBlockState().setValue(BarrelBlock.FACING, Direction.UP);
                r.corners(1, hay, hay, barrel, barrel);
                if (v == 0) { // the altar
                    r.set(1, 2, 1, Blocks.LANTERN.defaultBlockState());
                    r.set(5, 2, 1, Blocks.LANTERN.defaultBlockState());
                    r.set(3, 4, 3, Blocks.BELL.defaultBlockState().setValue(BellBlock.ATTACHMENT, BellAttachType.CEILING));
                } else { // the hearth
                    BlockState candles = Blocks.WHITE_CANDLE.defaultBlockState()
                        .setValue(CandleBlock.CANDLES, 3).setValue(CandleBlock.LIT, true);
                    r.set(1, 2, 1, candles);
                    r.set(5, 2, 1, candles);
                    r.set(1, 2, 5, Blocks.POTTED_RED_TULIP.defaultBlockState());
                    r.set(5, 2, 5, Blocks.POTTED_WHITE_TULIP.defaultBlockState());
                    r.lantern(3, 3);
                }
            }
            // The whole floor becomes the secret block, so the drop lies under all of it.
            case PITFALL -> r.floor(0, ((BurrowSecretBlock) DaikokutenItems.BURROW_SECRET.get()).defaultBlockState()
                .setValue(BurrowSecretBlock.LOOK,
                    v == 0 ? BurrowSecretBlock.Look.PACKED_MUD : BurrowSecretBlock.Look.STONE));
            case SHAFT -> {
                BlockState planks = Blocks.SPRUCE_PLANKS.defaultBlockState();
                r.floor(0, planks);
                // This indexes the plan directly, so the shaft needs at least two layers (by =
                // 12). The ladder's top rung below replaces the plank at (1,6,1), which opens the
                // way up.
                r.floor(6, planks); // the upper storey's floor
                for (int y = 1; y <= 6; y++) // ladder up the corner
                    r.set(1, y, 1, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.SOUTH));
                r.set(4, 10, 4, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
                r.set(5, 1, 5, Blocks.LANTERN.defaultBlockState());
            }
            case INFIRMARY -> infirmary(r);
            case WORKSHOP -> workshop(r);
            case BATHHOUSE -> bathhouse(r);
            case RICE_PADDY -> paddy(r);
            case TREASURY -> treasury(r);
            case DART_TRAP -> { // walls lined with dispensers
                BlockState south = Blocks.DISPENSER.defaultBlockState().setValue(DispenserBlock.FACING, Direction.SOUTH);
                BlockState north = Blocks.DISPENSER.defaultBlockState().setValue(DispenserBlock.FACING, Direction.NORTH);
                r.corners(1, south, south, north, north);
                for (int x : new int[] { 1, 5 }) {
                    r.set(x, 2, 1, south);
                    r.set(x, 2, 5, north);
                }
                r.lantern(3, 3);
            }
            case SNARE -> {
                BlockState post = Blocks.SPRUCE_FENCE.defaultBlockState();
                r.corners(1, post, post, post, post);
                for (int i = 2; i <= 4; i++) {
                    r.set(i, 1, 3, Blocks.TRIPWIRE.defaultBlockState());
                    r.set(3, 1, i, Blocks.TRIPWIRE.defaultBlockState());
                }
                r.lantern(3, 3);
            }
            case PEPPER_TRAP -> {
                r.corners(1, barrel(), Blocks.POTTED_CRIMSON_ROOTS.defaultBlockState(),
                    Blocks.POTTED_CRIMSON_ROOTS.defaultBlockState(), barrel());
                r.carpet(2, 2, 4, 4, Blocks.RED_CARPET);
                r.lantern(3, 3);
            }
        }
    }

    private static BlockState barrel() {
        return Blocks.BARREL.defaultBlockState().setValue(BarrelBlock.FACING, Direction.UP);
    }

    /** Treasure store: barrel stacks on two walls, chests on top of one row,
     *  a yellow-carpeted pad. */
    private static void treasureStore(Room r) {
        r.floor(0, Blocks.DARK_OAK_PLANKS.defaultBlockState());
        int high = Math.min(4, 2 + r.style);
        for (int x : new int[] { 1, 5 }) {
            for (int y = 1; y <= high; y++)
                r.set(x, y, 5, y == 1 && x == 5 ? Blocks.HAY_BLOCK.defaultBlockState() : barrel());
            for (int y = 1; y < high; y++) r.set(x, y, 1, barrel());
            r.set(x, high, 1, Blocks.CHEST.defaultBlockState());
        }
        r.carpet(2, 2, 4, 4, Blocks.YELLOW_CARPET);
        r.set(3, 1, 3, Blocks.RED_CARPET.defaultBlockState());
        r.lantern(3, 3);
    }

    /** The gilded shrine: honeycomb and hay corners, lanterns, tulips and a bell. */
    private static void goldenShrine(Room r) {
        r.floor(0, Blocks.DARK_OAK_PLANKS.defaultBlockState());
        r.carpet(2, 2, 4, 4, Blocks.RED_CARPET);
        BlockState gold = Blocks.HONEYCOMB_BLOCK.defaultBlockState();
        r.corners(1, gold, gold, Blocks.HAY_BLOCK.defaultBlockState(), Blocks.HAY_BLOCK.defaultBlockState());
        r.set(1, 2, 1, Blocks.LANTERN.defaultBlockState());
        r.set(5, 2, 1, Blocks.LANTERN.defaultBlockState());
        r.set(1, 2, 5, Blocks.POTTED_RED_TULIP.defaultBlockState());
        r.set(5, 2, 5, Blocks.POTTED_WHITE_TULIP.defaultBlockState());
        r.set(3, 4, 3, Blocks.BELL.defaultBlockState().setValue(BellBlock.ATTACHMENT, BellAttachType.CEILING));
        r.lantern(1, 3);
        r.lantern(5, 3);
    }

    /** Infirmary: white bedding, brewing stand and a cauldron of water. */
    private static void infirmary(Room r) {
        r.floor(0, Blocks.BIRCH_PLANKS.defaultBlockState());
        BlockState cot = Blocks.WHITE_WOOL.defaultBlockState();
        r.corners(1, cot, cot, Blocks.BREWING_STAND.defaultBlockState(),
            Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3));
        r.set(1, 2, 1, Blocks.PINK_CARPET.defaultBlockState());
        r.set(5, 2, 1, Blocks.PINK_CARPET.defaultBlockState());
        for (int i = 2; i <= 4; i++) { r.set(i, 1, 3, Blocks.PINK_CARPET.defaultBlockState());
                                       r.set(3, 1, i, Blocks.PINK_CARPET.defaultBlockState()); }
        r.lantern(3, 3);
    }

    /** Workshop: barrels, a grindstone and a crafting table in the corners. */
    private static void workshop(Room r) {
        r.floor(0, Blocks.STONE_BRICKS.defaultBlockState());
        r.corners(1, barrel(), barrel(),
            Blocks.GRINDSTONE.defaultBlockState().setValue(GrindstoneBlock.FACE, AttachFace.FLOOR),
            Blocks.CRAFTING_TABLE.defaultBlockState());
        r.set(5, 2, 5, Blocks.LANTERN.defaultBlockState());
        r.carpet(2, 2, 4, 4, Blocks.BROWN_CARPET);
        r.lantern(3, 3);
    }

    /** Bathhouse: a pool with potted plants, a barrel and lanterns. */
    private static void bathhouse(Room r) {
        r.floor(0, Blocks.SMOOTH_STONE.defaultBlockState());
        r.pool(3, 2, 10, 4);
        r.set(1, 1, 1, Blocks.POTTED_BAMBOO.defaultBlockState());
        r.set(12, 1, 1, Blocks.POTTED_BAMBOO.defaultBlockState());
        r.set(1, 1, 5, barrel());
        r.set(12, 1, 5, Blocks.POTTED_AZALEA.defaultBlockState());
        r.lantern(3, 3);
        r.lantern(10, 3);
    }

    /** Rice paddy: wheat on moist farmland either side of a water channel, lit
     *  from the ceiling. */
    private static void paddy(Room r) {
        BlockState farmland = Blocks.FARMLAND.defaultBlockState().setValue(FarmBlock.MOISTURE, 7);
        r.floor(0, farmland); // the bed
        for (int x = 1; x <= 12; x++) for (int z : new int[] { 1, 2, 4, 5 })
            r.set(x, 1, z, Blocks.WHEAT.defaultBlockState());
        BlockState channel = Blocks.SPRUCE_SLAB.defaultBlockState().setValue(SlabBlock.WATERLOGGED, true);
        // This writes straight into the floor layer down row z 3, replacing farmland, and needs x
        // up to 12.
        for (int x = 1; x <= 12; x++) r.at[x][0][3] = channel;
        int[][] corner = { { 1, 1 }, { 12, 1 }, { 1, 5 }, { 12, 5 } };
        BlockState[] what = { barrel(), barrel(),
            Blocks.COMPOSTER.defaultBlockState(), Blocks.HAY_BLOCK.defaultBlockState() };
        for (int i = 0; i < 4; i++) {
            // Planks replace the farmland under each corner fixture, and set then swaps that
            // corner's wheat for the fixture.
            r.at[corner[i][0]][0][corner[i][1]] = Blocks.SPRUCE_PLANKS.defaultBlockState();
            r.set(corner[i][0], 1, corner[i][1], what[i]);
        }
        for (int x : new int[] { 2, 5, 8, 11 }) for (int z : new int[] { 1, 5 }) // lit over the crop rows
            r.top[x][z] = Blocks.SHROOMLIGHT.defaultBlockState();
        r.top[6][3] = Blocks.SHROOMLIGHT.defaultBlockState();
    }

    /** Treasury: chests and hay in the corners, a red-carpeted pad and a bell. */
    private static void treasury(Room r) {
        r.floor(0, Blocks.DARK_OAK_PLANKS.defaultBlockState());
        BlockState chest = Blocks.CHEST.defaultBlockState();
        BlockState hay = Blocks.HAY_BLOCK.defaultBlockState();
        r.corners(1, chest, chest, hay, hay);
        r.set(1, 2, 5, hay);
        r.set(5, 2, 5, hay);
        r.set(1, 3, 5, Blocks.LANTERN.defaultBlockState());
        r.set(5, 3, 5, Blocks.LANTERN.defaultBlockState());
        r.carpet(2, 2, 4, 4, Blocks.RED_CARPET);
        r.set(3, 1, 3, Blocks.YELLOW_CARPET.defaultBlockState());
        r.set(3, 4, 3, Blocks.BELL.defaultBlockState().setValue(BellBlock.ATTACHMENT, BellAttachType.CEILING));
    }

    /** The hall: the burrow core on a carpet, hay stacks, a small kitchen corner
     *  and a portico. */
    private static void hall(Room r) {
        r.floor(0, Blocks.SPRUCE_PLANKS.defaultBlockState());
        r.carpet(5, 5, 7, 7, Blocks.RED_CARPET);
        // This is the centre of a 14 × 14 hall.
        r.set(6, 1, 6, DaikokutenItems.BURROW_CORE.get().defaultBlockState());
        for (int x : new int[] { 3, 10 }) for (int z : new int[] { 3, 10 }) r.lantern(x, z);
        BlockState hay = Blocks.HAY_BLOCK.defaultBlockState();
        for (int x : new int[] { 1, 12 }) for (int z : new int[] { 1, 12 }) {
                r.set(x, 1, z, hay); r.set(x, 2, z, hay); } // hay stacked two high
        r.set(12, 1, 6, Blocks.BARREL.defaultBlockState().setValue(BarrelBlock.FACING, Direction.UP));
        r.set(12, 1, 7, Blocks.CRAFTING_TABLE.defaultBlockState());
        r.set(1, 1, 6, Blocks.SMOKER.defaultBlockState().setValue(FurnaceBlock.FACING, Direction.EAST));
        BlockState post = Blocks.RED_TERRACOTTA.defaultBlockState();
        for (int y = 1; y <= 2; y++) { r.set(5, y, 9, post); r.set(7, y, 9, post); } // portico posts
        for (int x = 4; x <= 8; x++) r.set(x, 3, 9,
                x == 4 || x == 8 ? Blocks.DARK_OAK_SLAB.defaultBlockState() : Blocks.DARK_OAK_PLANKS.defaultBlockState());
        for (int z = 8; z <= 10; z++) r.set(6, 1, z, Blocks.RED_CARPET.defaultBlockState());
        for (int x : new int[] { 4, 8 }) { r.set(x, 1, 8, Blocks.STONE_BRICK_WALL.defaultBlockState());
            r.set(x, 2, 8, Blocks.LANTERN.defaultBlockState()); } // gate posts with lanterns
    }

    /** Shelter bay of a given palette at x0, so a dormitory can hold two. Bare
     *  rooms get bedding of wool, hay or carpet; styled rooms get real beds. */
    private static void shelter(int v, Room r, int x0) {
        r.floor(0, Blocks.SPRUCE_PLANKS.defaultBlockState());
        if (r.style < 1) {
            switch (v) {
                case 1 -> {
                    BlockState hay = Blocks.HAY_BLOCK.defaultBlockState();
                    r.corners(x0, hay, hay, hay, hay);
                    r.carpet(x0 + 1, 2, x0 + 3, 4, Blocks.YELLOW_CARPET);
                }
                case 2 -> {
                    r.corners(x0, Blocks.PINK_WOOL.defaultBlockState(), Blocks.WHITE_WOOL.defaultBlockState(),
                        Blocks.WHITE_WOOL.defaultBlockState(), Blocks.PINK_WOOL.defaultBlockState());
                    r.carpet(x0 + 1, 1, x0 + 3, 5, Blocks.PINK_CARPET);
                    // The candle stands on the corner wool at (x0,1,1).
                    r.set(x0, 2, 1, Blocks.WHITE_CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true));
                }
                case 3 -> { // bamboo floor, potted cherries
                    r.floor(0, Blocks.BAMBOO_MOSAIC.defaultBlockState());
                    for (int x : new int[] { x0, x0 + 1, x0 + 3, x0 + 4 }) {
                        r.set(x, 1, 1, Blocks.PINK_CARPET.defaultBlockState());
                        for (int z = 2; z <= 3; z++) r.set(x, 1, z, Blocks.WHITE_CARPET.defaultBlockState());
                    }
                    r.set(x0, 1, 5, Blocks.POTTED_CHERRY_SAPLING.defaultBlockState());
                    r.set(x0 + 4, 1, 5, Blocks.POTTED_CHERRY_SAPLING.defaultBlockState());
                    r.lantern(x0, 5);
                    r.lantern(x0 + 4, 5);
                }
                default -> {
                    for (int x : new int[] { x0, x0 + 2, x0 + 4 }) {
                        r.set(x, 1, 1, Blocks.RED_CARPET.defaultBlockState());
                        for (int z = 2; z <= 4; z++) r.set(x, 1, z, Blocks.WHITE_CARPET.defaultBlockState());
                    }
                }
            }
            r.lantern(x0 + 2, 3);
            return;
        }
        Block bed = switch (v) {
            case 1 -> Blocks.YELLOW_BED;
            case 2 -> Blocks.PINK_BED;
            case 3 -> Blocks.WHITE_BED;
            default -> Blocks.RED_BED;
        };
        if (v == 3) r.floor(0, Blocks.BAMBOO_MOSAIC.defaultBlockState());
        for (int x : new int[] { x0, x0 + 4 }) {
            // Beds go at x0 and x0 + 4. One has its foot at z 2 and its head against the north
            // wall at z 1; the other has its foot at z 4 and its head at z 5.
            r.bed(x, 2, Direction.NORTH, bed);
            r.bed(x, 4, Direction.SOUTH, bed);
        }
        r.carpet(x0 + 1, 2, x0 + 3, 4, v == 1 ? Blocks.YELLOW_CARPET
            : v == 2 || v == 3 ? Blocks.PINK_CARPET : Blocks.RED_CARPET);
        if (v == 3) r.set(x0 + 2, 1, 3, Blocks.POTTED_CHERRY_SAPLING.defaultBlockState());
        r.lantern(x0 + 2, 3);
    }

    /** Kitchen of a given kind, occupying a 5-wide field at x0. */
    private static void kitchen(int v, Room r, int x0) {
        r.floor(0, Blocks.STONE_BRICKS.defaultBlockState());
        BlockState barrel = Blocks.BARREL.defaultBlockState().setValue(BarrelBlock.FACING, Direction.UP);
        BlockState water = Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3);
        BlockState smoker = Blocks.SMOKER.defaultBlockState().setValue(FurnaceBlock.FACING, Direction.SOUTH);
        switch (v) {
            case 1 -> r.corners(x0, Blocks.FURNACE.defaultBlockState().setValue(FurnaceBlock.FACING, Direction.SOUTH),
                Blocks.CRAFTING_TABLE.defaultBlockState(), barrel, Blocks.COMPOSTER.defaultBlockState());
            case 2 -> { // herbal kitchen
                r.corners(x0, Blocks.CAMPFIRE.defaultBlockState(), water,
                    Blocks.POTTED_AZALEA.defaultBlockState(), barrel);
                r.carpet(x0 + 1, 2, x0 + 3, 4, Blocks.GREEN_CARPET);
            }
            case 3 -> { // dark oak hearth room
                r.floor(0, Blocks.DARK_OAK_PLANKS.defaultBlockState());
                r.corners(x0, smoker, Blocks.CAMPFIRE.defaultBlockState(), barrel, water);
                r.set(x0, 2, 1, Blocks.LANTERN.defaultBlockState());
                r.set(x0 + 4, 2, 5, Blocks.POTTED_AZALEA.defaultBlockState());
                r.carpet(x0 + 1, 2, x0 + 3, 4, Blocks.RED_CARPET);
                r.set(x0 + 2, 1, 3, Blocks.SPRUCE_SLAB.defaultBlockState());
            }
            default -> r.corners(x0, smoker, Blocks.CAMPFIRE.defaultBlockState(), barrel, water);
        }
        r.lantern(x0 + 2, 3);
    }

    /** Columns a passage of this width carves: the middle, plus one to either
     *  side from width 2. */
    public static int[] lanes(int width) {
        // Offsets are within the cell's 7 columns, centred on column 3.
        return width >= 2 ? new int[] { 2, 3, 4 } : new int[] { 3 };
    }

    // ---- passage ------------------------------------------------------------

    /** A straight tunnel from the middle of the cell, one or three columns wide. */
    private static List<Op> passage(Burrows.Burrow b, Burrows.Piece p) {
        Direction d = dir(p.rot);
        BlockPos c = b.cell(p.cx, p.cy, p.cz);
        List<Op> shell = new ArrayList<>(), dig = new ArrayList<>();
        int[] lanes = lanes(p.width);
        // s runs 0..7, from column 3 of this cell to column 3 of the next, so adjoining passages
        // meet at cell centres. Lights fall on lane 3 at s = 2 and 6.
        for (int s = 0; s <= 7; s++) {
            for (int lane : lanes) {
                BlockPos base = d.getAxis() == Direction.Axis.Z
                    ? c.offset(lane, 0, 3 + d.getStepZ() * s)
                    : c.offset(3 + d.getStepX() * s, 0, lane);
                carveColumn(b, base, p.height, d, lane == lanes[0], lane == lanes[lanes.length - 1],
                    style(p.style), lane == 3 && s % 4 == 2, shell, dig);
            }
        }
        List<Op> all = new ArrayList<>(shell);
        all.addAll(dig);
        return all;
    }

    /** One tunnel column: floor, ceiling (a light where asked), side walls on the
     *  outer lanes, and the air between. */
    private static void carveColumn(Burrows.Burrow b, BlockPos base, int height, Direction d,
                                    boolean low, boolean high, @Nullable Style style,
                                    boolean light, List<Op> shell, List<Op> dig) {
        // The test is one block above the floor, so the room's interior decides. A column inside a
        // room adds nothing, and the room's own ops carve it.
        if (inRoom(b, base.above())) return; // rooms carve their own cells
        // lanes() lists columns in ascending order, so the first lane lies west on Z-axis runs and
        // north on X-axis runs. Only the two outer lanes get side walls.
        Direction lowSide = d.getAxis() == Direction.Axis.Z ? Direction.WEST : Direction.NORTH;
        shell.add(edge(base, style == null ? null : style.floor()));
        // The ceiling sits at height + 1, leaving height air blocks above the floor.
        shell.add(edge(base.above(height + 1), style == null ? null : light ? style.light() : style.ceiling()));
        for (int y = 1; y <= height; y++) {
            BlockPos pos = base.above(y);
            BlockState wall = style == null ? null : y <= 1 ? style.base() : style.wall();
            if (low) shell.add(edge(pos.relative(lowSide), wall));
            if (high) shell.add(edge(pos.relative(lowSide.getOpposite()), wall));
            dig.add(new Op(pos, AIR, false));
        }
    }

    /** A tunnel boundary block: bare shell, or the style's finish as lining. */
    private static Op edge(BlockPos pos, @Nullable BlockState finish) {
        // Styled tunnels line their boundary instead of sealing it as shell.
        return finish == null ? new Op(pos, SHELL, true) : new Op(pos, finish, false, true);
    }

    /** Cells dug by the burrow's other passages and exits; a room leaves its wall
     *  open there. */
    private static Set<BlockPos> carvedByOthers(Burrows.Burrow b, Burrows.Piece self) {
        Set<BlockPos> out = new HashSet<>();
        for (Burrows.Piece p : b.pieces) {
            PieceKind kind = p.type();
            if (p == self || kind == null || kind.room) continue;
            // Every other passage and exit is regenerated each time a room is built.
            for (Op op : kind == PieceKind.PASSAGE ? passage(b, p) : exit(b, p))
                if (!op.shell() && !op.lining()) out.add(op.pos());
        }
        return out;
    }

    // ---- climb-out ----------------------------------------------------------

    /** Where the climb starts: the middle of the cell's edge it faces. */
    public static BlockPos exitStart(Burrows.Burrow b, Burrows.Piece p) {
        BlockPos c = b.cell(p.cx, p.cy, p.cz);
        int mid = 3;
        // The start is one above the cell floor on the edge column: x 6 facing east, z 6 facing
        // south, x 0 facing west, z 0 facing north.
        return switch (p.rot & 3) {
            case 1 -> c.offset(6, 1, mid);
            case 2 -> c.offset(mid, 1, 6);
            case 3 -> c.offset(0, 1, mid);
            default -> c.offset(mid, 1, 0);
        };
    }

    /** Steps the climb needs to reach the surface, capped at MAX_EXIT. */
    public static int exitLength(Level level, Burrows.Burrow b, Burrows.Piece p) {
        BlockPos start = exitStart(b, p);
        Direction d = dir(p.rot);
        for (int k = 0; k < MAX_EXIT; k++) {
            // Each step goes one forward and one up.
            BlockPos step = start.relative(d, k).above(k);
            // Surface height two blocks out to either side.
            int ground = Integer.MAX_VALUE;
            for (Direction side : new Direction[] { d.getClockWise(), d.getCounterClockWise() }) {
                BlockPos q = step.relative(side, 2);
                ground = Math.min(ground, level.getHeight(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    q.getX(), q.getZ()));
            }
            // The lower side decides. If the start is at y 40 and ground is 50, then 40 + k ≥ 49
            // first at k = 9, giving length 10. MAX_EXIT also comes back when no step reaches the
            // surface.
            if (step.getY() >= ground - 1) return k + 1;
        }
        return MAX_EXIT;
    }

    /** Climb-out: a short tunnel from the middle of the cell, then a stair run up
     *  to the surface, optionally hidden under a grass cover. */
    private static List<Op> exit(Burrows.Burrow b, Burrows.Piece p) {
        BlockPos start = exitStart(b, p);
        Direction d = dir(p.rot);
        List<Op> shell = new ArrayList<>(), dig = new ArrayList<>();
        BlockPos mid = b.cell(p.cx, p.cy, p.cz).offset(3, 0, 3);
        // Three columns run from the cell centre toward the edge. Facing north they are z 3, 2 and
        // 1, and the first step is at z 0.
        for (int s = 0; s < 3; s++)
            carveColumn(b, mid.relative(d, s), p.height, d, true, true, style(p.style), false, shell, dig);
        // The tunnel's digs go after its shells and ahead of every stair op.
        shell.addAll(dig);
        BlockState stair = Blocks.SPRUCE_STAIRS.defaultBlockState().setValue(StairBlock.FACING, d);
        BlockState grass = ((BurrowSecretBlock) DaikokutenItems.BURROW_SECRET.get()).defaultBlockState()
            .setValue(BurrowSecretBlock.MODE, BurrowSecretBlock.Mode.COVER)
            .setValue(BurrowSecretBlock.LOOK, BurrowSecretBlock.Look.GRASS);
        // At least two steps are needed, because the cover also takes the headroom cell of the
        // step before the last.
        boolean hidden = p.variant == 1 && p.length >= 2;
        for (int k = 0; k < p.length; k++) {
            BlockPos step = start.relative(d, k).above(k);
            // A step's walls, headroom, floor and stair all go into the one list in turn, so each
            // step is complete before the next begins.
            for (int y = 1; y <= p.height + 1; y++) { // shaft, headroom included
                BlockPos air = step.above(y);
                shell.add(new Op(air.relative(d.getClockWise()), SHELL, true)); // side walls
                shell.add(new Op(air.relative(d.getCounterClockWise()), SHELL, true));
                // The cell above step length - 2 sits level with the last step, so together they
                // make a two-block grass lid.
                shell.add(hidden && k == p.length - 2 && y == 1
                    ? new Op(air, grass, false) : new Op(air, AIR, false));
            }
            // Side walls and floor at stair level.
            shell.add(new Op(step.relative(d.getClockWise()), SHELL, true));
            shell.add(new Op(step.relative(d.getCounterClockWise()), SHELL, true));
            shell.add(new Op(step.below(), SHELL, true));
            shell.add(new Op(step, hidden && k == p.length - 1 ? grass : stair, false));
        }
        return shell;
    }

    // ---- application --------------------------------------------------------

    /** Is this op still undone? Shell ops wait for a gap; the rest until the block
     *  matches. An unbreakable block is never pending work. */
    public static boolean pending(Level level, Op op) {
        BlockState now = level.getBlockState(op.pos());
        // A negative destroy speed marks an unbreakable block. Such a cell is reported as done, so
        // a build never waits on it.
        if (now.getDestroySpeed(level, op.pos()) < 0) return false; // bedrock and up
        if (op.shell()) return isGap(level, op.pos(), now);
        // Only the block is compared, not its properties, so a finished block with another facing,
        // fill level or waterlogging is not redone.
        return op.state().isAir() ? !now.isAir() : !now.is(op.state().getBlock());
    }

    /** A shell cell needs filling when it is enclosed air, fluid, a falling block
     *  or not a full block. Ladders, stairs and secret blocks are left alone. */
    private static boolean isGap(Level level, BlockPos pos, BlockState now) {
        // These are kept so that a shell op never overwrites a climb-out stair, a ladder or a
        // cover block laid by an overlapping piece.
        if (now.is(Blocks.LADDER) || now.getBlock() instanceof StairBlock
                || now.getBlock() instanceof BurrowSecretBlock) return false;
        // Air open to the sky stays open, so shell ops near the surface, such as the top of a
        // climb-out, raise no walls in the open.
        if (now.isAir() && level.canSeeSky(pos)) return false; // open surface, not a gap
        return now.isAir() || !now.getFluidState().isEmpty()
            || now.getBlock() instanceof FallingBlock
            || !now.isCollisionShapeFullBlock(level, pos);
    }

    /** Applies one op to the world; beds go in as a head and foot pair. Returns
     *  false only when the cell holds an unbreakable block. */
    public static boolean apply(ServerLevel level, Op op, UUID owner) {
        // An op that is already satisfied counts as success. False comes back only when the cell
        // holds a block with negative destroy speed.
        if (!pending(level, op)) return level.getBlockState(op.pos()).getDestroySpeed(level, op.pos()) >= 0;
        BlockState now = level.getBlockState(op.pos());
        if (op.state().getBlock() instanceof BedBlock) {
            Direction f = op.state().getValue(BedBlock.FACING);
            // The op may name either half, and the foot is worked out from it. Whichever half's op
            // runs first places both, and the second op then finds nothing pending.
            BlockPos foot = op.state().getValue(BedBlock.PART) == BedPart.FOOT
                ? op.pos() : op.pos().relative(f.getOpposite());
            // The head goes in first without neighbour updates, so it already stands beside the
            // foot when the foot is set with full updates. A bed half set alone is dropped by the
            // vanilla bed shape update, because its partner is missing.
            level.setBlock(foot.relative(f), op.state().setValue(BedBlock.PART, BedPart.HEAD), Block.UPDATE_CLIENTS | Block.UPDATE_INVISIBLE);
            level.setBlock(foot, op.state().setValue(BedBlock.PART, BedPart.FOOT), Block.UPDATE_ALL);
            return true;
        }
        // Break a block entity in the way, dropping its contents; secret blocks are
        // replaced in place.
        if (level.getBlockEntity(op.pos()) != null && !(now.getBlock() instanceof BurrowSecretBlock))
            level.destroyBlock(op.pos(), true);
        level.setBlock(op.pos(), op.state(), Block.UPDATE_ALL);
        if (op.state().getBlock() instanceof BurrowSecretBlock) BurrowSecretBlock.setOwner(level, op.pos(), owner);
        return true;
    }

    /** Builds a piece at once and marks it done. */
    public static void buildNow(ServerLevel level, Burrows.Burrow b, Burrows.Piece p) {
        List<Op> ops = ops(b, p);
        for (Op op : ops) apply(level, op, b.owner);
        // progress counts every op, whatever apply returned.
        p.progress = ops.size();
        p.status = Burrows.Status.DONE;
        p.box = null;
    }

    /** The block ops for a piece, in build order. */
    public static List<Op> ops(Burrows.Burrow b, Burrows.Piece p) {
        PieceKind kind = p.type();
        if (kind == null) return List.of();
        return switch (kind.shape) {
            case ROOM -> room(b, p);
            case PASSAGE -> passage(b, p);
            case EXIT -> exit(b, p);
        };
    }
}
