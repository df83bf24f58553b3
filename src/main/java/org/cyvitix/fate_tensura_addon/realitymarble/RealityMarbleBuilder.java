/*
 * Writes reality marble terrain straight into a server level with setBlock: wipe clears a cylinder
 * back to air, build raises the burning town and buildSteam the steam city. Each builder first
 * loads every chunk under its footprint, then lays a ground disc that also clears the air above
 * it, and then places structures whose helpers overwrite what earlier steps put down, so the order
 * of steps decides what survives. Layouts come from a RandomSource seeded by the slot, so a slot
 * gives the same block layout each time as long as the sequence of random calls stays the same.
 * Ground, scattered props and ring walls use the absolute height GROUND_Y, while plazas and houses
 * are offset from center's own Y, so the pieces only line up when center sits at GROUND_Y.
 */
package org.cyvitix.fate_tensura_addon.realitymarble;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;

/**
 * Server-side terrain construction for reality marbles.
 */
public final class RealityMarbleBuilder {
    /**
     * Surface Y of the marble ground.
     */
    public static final int GROUND_Y = 64;
    /**
     * Radius of the burning-town build.
     */
    private static final int RADIUS = 40;
    /**
     * Block update flags: send the change to clients.
     */
    private static final int FLAGS = 2;
    /**
     * Larger than the 64-block disc and wall radius of buildSteam and the 40-block disc of build,
     * so a wipe at this radius reaches horizontally past every block either builder places around
     * the same center.
     */
    public static final int WIPE_MAX_RADIUS = 70;

    /**
     * Holds only static builders; the private constructor keeps any instance from being made.
     */
    private RealityMarbleBuilder() {
    }

    /**
     * Clears every non-air block in a cylinder of the given radius around the center, from Y 56 up
     * to (not including) Y 120.
     */
    public static void wipe(ServerLevel level, BlockPos center, int radius) {
        // The >> 4 shift is floor division by 16, turning block X/Z into chunk coordinates for
        // negatives too (x = -1 gives chunk -1), so every chunk the cylinder touches is covered.
        int cxMin = (center.getX() - radius) >> 4;
        int cxMax = (center.getX() + radius) >> 4;
        int czMin = (center.getZ() - radius) >> 4;
        int czMax = (center.getZ() + radius) >> 4;
        for (int cx = cxMin; cx <= cxMax; cx++) {
            for (int cz = czMin; cz <= czMax; cz++) {
                // Requests each full chunk, loading or generating it as needed, before any block
                // in the area is read or written.
                level.getChunk(cx, cz);
            }
        }
        // One mutable position is reused for every cell, so the scan allocates no BlockPos per
        // block.
        var cursor = new BlockPos.MutableBlockPos();
        BlockState air = Blocks.AIR.defaultBlockState();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Column test on squared distance: with radius 3, offset (2,2) gives 8 ≤ 9 and is
                // kept, while (3,1) gives 10 and is skipped.
                if (dx * dx + dz * dz > radius * radius) {
                    continue;
                }
                // A fixed band of 56..119 regardless of center.getY(); it covers GROUND_Y - 3 =
                // 61, the deepest layer the builders lay down.
                for (int y = 56; y < 120; y++) {
                    cursor.set(center.getX() + dx, y, center.getZ() + dz);
                    // Only non-air cells are written, so empty space costs a read but no block
                    // update.
                    if (!level.getBlockState(cursor).isAir()) {
                        // clients are told, neighbour shapes are not updated
                        level.setBlock(cursor, air, 18);
                    }
                }
            }
        }
    }

    /**
     * Builds the burning-town marble around the center: a scorched ground disc, a central plaza,
     * a ring of burning houses, charred trees, debris, lava pools and an outer fire ring. The
     * layout is seeded from the slot.
     */
    public static void build(ServerLevel level, BlockPos center, int slot) {
        // Multiplication binds tighter than XOR, so the seed is the constant XOR slot*7919; slot 0
        // gives the bare constant, and each slot its own repeatable layout.
        var random = RandomSource.create(0x5A11EDL ^ slot * 7919L);
        // The 4-block margin past RADIUS also loads chunks next to the disc edge.
        int cxMin = (center.getX() - RADIUS - 4) >> 4;
        int cxMax = (center.getX() + RADIUS + 4) >> 4;
        int czMin = (center.getZ() - RADIUS - 4) >> 4;
        int czMax = (center.getZ() + RADIUS + 4) >> 4;
        for (int cx = cxMin; cx <= cxMax; cx++) {
            for (int cz = czMin; cz <= czMax; cz++) {
                level.getChunk(cx, cz);
            }
        }
        // Ground runs first and clears 11 blocks of air above the disc; each later step writes
        // over it, so reordering these calls changes what survives.
        ground(level, center, random);
        platform(level, center);
        // Between 6 and 8 houses.
        int buildings = 6 + random.nextInt(3);
        for (int i = 0; i < buildings; i++) {
            // Even spacing plus up to 0.4 rad of jitter: with 6 houses, house 1 lands between
            // about 1.047 and 1.447 rad. A distance of 16..29 keeps the house footprint clear of
            // the 9x9 plaza.
            double angle = 2 * Math.PI * i / buildings + random.nextDouble() * 0.4;
            int distance = 16 + random.nextInt(14);
            // The (int) cast truncates toward zero, so offsets round inward toward the center on
            // both sides.
            BlockPos at = center.offset((int) (Math.cos(angle) * distance), 0,
                    (int) (Math.sin(angle) * distance));
            // The coin flip picks the ridge axis; house draws further numbers from the same
            // source, which shifts every value drawn after it.
            house(level, at, random.nextBoolean() ? Direction.Axis.X : Direction.Axis.Z, random);
        }
        // 14 props at 8 to 35 blocks out, since randomSurface's distance stays under RADIUS - 4 =
        // 36; on average one in three is a charred tree and the rest are debris.
        for (int i = 0; i < 14; i++) {
            var at = randomSurface(center, random, RADIUS - 4);
            if (random.nextInt(3) == 0) {
                charredTree(level, at, random);
            } else {
                burningDebris(level, at, random);
            }
        }
        for (int i = 0; i < 4; i++) {
            // Pools come after the props, so a pool's air layer can remove the lowest block of a
            // prop standing on it.
            lavaPool(level, randomSurface(center, random, RADIUS - 8), random);
        }
        // Placed last, so the ring overwrites anything on the 39-block circle.
        fireRing(level, center);
    }

    /**
     * Builds the steam-city marble around the center: a foundry slab crossed by a street grid, a
     * copper-rimmed square, victorian buildings, gas lamps, chimneys and gearwork, ringed by a
     * deepslate wall with signal fires. The layout is seeded from the slot.
     */
    public static void buildSteam(ServerLevel level, BlockPos center, int slot) {
        // Build + ring radius.
        int radius = 64;
        // The constant differs from build's, so a slot seeds the two marbles differently.
        var random = RandomSource.create(0x57EA3L ^ slot * 7919L);
        int cxMin = (center.getX() - radius - 4) >> 4;
        int cxMax = (center.getX() + radius + 4) >> 4;
        int czMin = (center.getZ() - radius - 4) >> 4;
        int czMax = (center.getZ() + radius + 4) >> 4;
        for (int cx = cxMin; cx <= cxMax; cx++) {
            for (int cz = czMin; cz <= czMax; cz++) {
                level.getChunk(cx, cz);
            }
        }
        var cursor = new BlockPos.MutableBlockPos();
        // 1. Foundry slab: a buried deepslate base, deepslate/basalt/tuff surface, open sky above.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz > radius * radius) {
                    continue;
                }
                int x = center.getX() + dx;
                int z = center.getZ() + dz;
                // Three buried deepslate layers, GROUND_Y - 3 to GROUND_Y - 1.
                for (int y = GROUND_Y - 3; y < GROUND_Y; y++) {
                    level.setBlock(cursor.set(x, y, z), Blocks.DEEPSLATE.defaultBlockState(), FLAGS);
                }
                // Streets are 3-wide seams every 16 blocks: |dx| % 16 < 3 picks dx in -2..2,
                // 16..18, -18..-16 and so on, which makes the center street 5 wide; dx = -17 gives
                // 1 and is street.
                boolean street = Math.abs(dx) % 16 < 3 || Math.abs(dz) % 16 < 3;
                level.setBlock(cursor.set(x, GROUND_Y, z),
                        street ? streetStone(random) : steamSurface(random), FLAGS);
                // Clears 25 blocks above the surface, up to GROUND_Y + 25.
                for (int y = GROUND_Y + 1; y < GROUND_Y + 26; y++) {
                    level.setBlock(cursor.set(x, y, z), Blocks.AIR.defaultBlockState(), FLAGS);
                }
            }
        }
        // 2. Civic square + grid-placed victorian buildings.
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                boolean rim = Math.abs(dx) == 4 || Math.abs(dz) == 4;
                // The square replaces slab surface cells at center's Y; it needs no air pass
                // because step 1 already emptied the space above.
                level.setBlock(center.offset(dx, 0, dz),
                        (rim ? Blocks.WAXED_OXIDIZED_CUT_COPPER : Blocks.POLISHED_DEEPSLATE).defaultBlockState(),
                        FLAGS);
            }
        }
        for (int bx = -3; bx <= 3; bx++) {
            for (int bz = -3; bz <= 3; bz++) {
                // Each lot starts 5 blocks past a grid line, so a 9x7 house at offsets 5..13 by
                // 5..11, with roof overhang 4..12, sits between the streets at 0..2 and 16..18.
                int ox = bx * 16 + 5;
                int oz = bz * 16 + 5;
                // Skips only the central grid cell (0,0).
                if (Math.abs(bx) > 0 || Math.abs(bz) > 0) {
                    // The origin must lie within radius - 12 = 52 (squared 2704): bx=2, bz=1 gives
                    // 37,21 → 1810 and is kept; bx=2, bz=2 (2738) and bx=3, bz=0 (2834) are
                    // dropped. nextInt(5) runs only after the distance test passes and leaves
                    // about one lot in five empty.
                    if (ox * ox + oz * oz <= (radius - 12) * (radius - 12) && random.nextInt(5) != 0) {
                        victorianHouse(level, center.offset(ox, 0, oz), random);
                    }
                }
            }
        }
        // 3. Gas lamps along the street grid.
        for (int bx = -4; bx <= 4; bx++) {
            for (int bz = -4; bz <= 4; bz++) {
                // Lamp offsets are bx*16+2 (…, -14, 2, 18, 34, …) and must lie within radius - 4 =
                // 60, squared 3600: bx=3, bz=1 at 50,18 (2824) stays, while bx=4 at 66 (4356) is
                // dropped.
                int lx = bx * 16 + 2;
                int lz = bz * 16 + 2;
                if (lx * lx + lz * lz <= (radius - 4) * (radius - 4)) {
                    gasLamp(level, center.offset(lx, 0, lz));
                }
            }
        }
        // 4. Venting chimneys + gearwork strewn through the streets.
        for (int i = 0; i < 16; i++) {
            // Props are placed after houses and lamps and write over whatever blocks they land on.
            chimney(level, randomSurface(center, random, radius - 6), random);
        }
        for (int i = 0; i < 14; i++) {
            gearwork(level, randomSurface(center, random, radius - 5), random);
        }
        // 5. City ring wall with signal fires.
        int steps = (int) (2 * Math.PI * radius / 3);
        for (int i = 0; i < steps; i++) {
            double angle = 2 * Math.PI * i / steps;
            BlockPos base = new BlockPos((int) (center.getX() + Math.cos(angle) * radius), GROUND_Y,
                    (int) (center.getZ() + Math.sin(angle) * radius));
            // Column heights 4..7, with polished deepslate as the cap at y == h.
            int h = 4 + random.nextInt(4);
            for (int y = 1; y <= h; y++) {
                level.setBlock(base.above(y),
                        (y == h ? Blocks.POLISHED_DEEPSLATE : Blocks.DEEPSLATE_TILES).defaultBlockState(), FLAGS);
            }
            // Every third column (i = 0, 3, … 132, 45 in all); signalFire writes hay over the
            // polished cap at h and sets the campfire at h + 1.
            if (i % 3 == 0) {
                signalFire(level, base.above(h));
            }
        }
    }

    /**
     * Foundry surface stone, basalt + deepslate dominant.
     */
    private static BlockState steamSurface(RandomSource random) {
        // Weights out of 100 as running thresholds: basalt 34, deepslate 24, tuff 16, cobbled
        // deepslate 12, smooth basalt 8, coal 6.
        int roll = random.nextInt(100);
        if (roll < 34) {
            return Blocks.BASALT.defaultBlockState();
        }
        if (roll < 58) {
            return Blocks.DEEPSLATE.defaultBlockState();
        }
        if (roll < 74) {
            return Blocks.TUFF.defaultBlockState();
        }
        if (roll < 86) {
            return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        }
        if (roll < 94) {
            return Blocks.SMOOTH_BASALT.defaultBlockState();
        }
        return Blocks.COAL_BLOCK.defaultBlockState();
    }

    /**
     * Street cobble for the grid seams.
     */
    private static BlockState streetStone(RandomSource random) {
        // Cobblestone 5 in 10, stone bricks 3 in 10, cracked stone bricks 2 in 10.
        int roll = random.nextInt(10);
        if (roll < 5) {
            return Blocks.COBBLESTONE.defaultBlockState();
        }
        if (roll < 8) {
            return Blocks.STONE_BRICKS.defaultBlockState();
        }
        return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
    }

    /**
     * A lit signal fire: hay-block body, campfire flame on top.
     */
    private static void signalFire(ServerLevel level, BlockPos under) {
        // Writes over whatever is at under: the ring wall and the house stack pass their own top
        // block, so hay replaces it, while chimney passes the empty cell above its stack.
        level.setBlock(under, Blocks.HAY_BLOCK.defaultBlockState(), FLAGS);
        level.setBlock(under.above(), Blocks.CAMPFIRE.defaultBlockState(), FLAGS);
    }

    /**
     * A victorian block: a 9x7 footprint, dark-oak posts at the corners + a stone plinth, brick
     * walls pierced by glass-pane windows, a door gap, and a deepslate-tile gable roof with a brick
     * chimney stack. Interior is hollowed air.
     */
    private static void victorianHouse(ServerLevel level, BlockPos origin, RandomSource random) {
        int w = 9;
        int d = 7;
        // Wall height 5..7 above the plank floor at y 0.
        int h = 5 + random.nextInt(3);
        for (int x = 0; x < w; x++) {
            for (int z = 0; z < d; z++) {
                // Perimeter columns get the wall and inner columns are emptied up to h, so the
                // house is hollow even where it overlaps earlier blocks.
                boolean perim = x == 0 || z == 0 || x == w - 1 || z == d - 1;
                for (int y = 1; y <= h; y++) {
                    BlockState state;
                    if (perim) {
                        boolean corner = (x == 0 || x == w - 1) && (z == 0 || z == d - 1);
                        // Panes go where y is in 2..h-1 with y % 3 != 1 (rows 2, 3, 5, 6, never 4)
                        // and (x+z) % 3 == 1; with h = 6 the front wall z = 0 gets panes at x = 1,
                        // 4, 7 on rows 2, 3 and 5.
                        boolean window = !corner && y >= 2 && y <= h - 1 && y % 3 != 1
                                && (x + z) % 3 == 1;
                        // Check order: corner posts win, then the stone-brick plinth at y 1, then
                        // windows, else brick.
                        state = corner ? Blocks.DARK_OAK_LOG.defaultBlockState()
                                : y == 1 ? Blocks.STONE_BRICKS.defaultBlockState()
                                : window ? Blocks.GLASS_PANE.defaultBlockState()
                                : Blocks.BRICKS.defaultBlockState();
                    } else {
                        state = Blocks.AIR.defaultBlockState();
                    }
                    level.setBlock(origin.offset(x, y, z), state, FLAGS);
                }
                // Planks cover the whole footprint at y 0, replacing the ground beneath.
                level.setBlock(origin.offset(x, 0, z), Blocks.DARK_OAK_PLANKS.defaultBlockState(), FLAGS);
            }
        }
        // doorway gap in the front wall
        level.setBlock(origin.offset(w / 2, 1, 0), Blocks.AIR.defaultBlockState(), FLAGS);
        // Door cut at x = w/2 = 4 on the z = 0 wall, two blocks tall; it comes after the wall
        // pass, so the pass cannot refill it.
        level.setBlock(origin.offset(w / 2, 2, 0), Blocks.AIR.defaultBlockState(), FLAGS);
        // gable roof along +x, capped chimney stack
        for (int layer = 0; layer <= d / 2; layer++) {
            // Layer 0 puts stairs at z = -1 and z = 7, one past the walls at 0..6, and x runs from
            // -1 to w for a one-block overhang at each end; each layer steps one in and one up,
            // and layer 3 puts its stairs at z = 2 and 4.
            for (int x = -1; x <= w; x++) {
                var south = origin.offset(x, h + 1 + layer, layer - 1);
                var north = origin.offset(x, h + 1 + layer, d - layer);
                level.setBlock(south, Blocks.DEEPSLATE_TILE_STAIRS.defaultBlockState()
                        .setValue(StairBlock.FACING, Direction.SOUTH), FLAGS);
                level.setBlock(north, Blocks.DEEPSLATE_TILE_STAIRS.defaultBlockState()
                        .setValue(StairBlock.FACING, Direction.NORTH), FLAGS);
                // Writes only on the top layer (layer == d/2 = 3), where z runs just from 3 to 3,
                // giving one row of full tiles along the ridge.
                for (int z = layer; z < d - layer; z++) {
                    if (layer == d / 2) {
                        level.setBlock(origin.offset(x, h + 1 + layer, z),
                                Blocks.DEEPSLATE_TILES.defaultBlockState(), FLAGS);
                    }
                }
            }
        }
        // top = h + 6; the stack rises from just above the walls through the ridge row at h + 4,
        // replacing the ridge tile at x = 7, z = 3.
        int top = h + d / 2 + 3;
        for (int y = h + 1; y <= top; y++) {
            level.setBlock(origin.offset(w - 2, y, d / 2), Blocks.BRICKS.defaultBlockState(), FLAGS);
        }
        // Hay replaces the stack's top brick and the campfire goes at top + 1.
        signalFire(level, origin.offset(w - 2, top, d / 2));
    }

    /**
     * A gas lamp: 3-tall iron-bar post with a lit lantern head.
     */
    private static void gasLamp(ServerLevel level, BlockPos base) {
        // Bars at 1..3 above base, lantern at 4; base itself is left unchanged.
        for (int y = 1; y <= 3; y++) {
            level.setBlock(base.above(y), Blocks.IRON_BARS.defaultBlockState(), FLAGS);
        }
        level.setBlock(base.above(4), Blocks.LANTERN.defaultBlockState(), FLAGS);
    }

    /**
     * A venting chimney: brick stack banded with waxed cut copper, topped by a signal fire.
     */
    private static void chimney(ServerLevel level, BlockPos base, RandomSource random) {
        // Stack 3..7 tall with copper at y 3 and 6; h = 4 gives brick, brick, copper, brick, then
        // hay at 5 and the campfire at 6.
        int h = 3 + random.nextInt(5);
        for (int y = 1; y <= h; y++) {
            level.setBlock(base.above(y), (y % 3 == 0 ? Blocks.WAXED_CUT_COPPER : Blocks.BRICKS)
                    .defaultBlockState(), FLAGS);
        }
        signalFire(level, base.above(h + 1));
    }

    /**
     * Gearwork dressing: a copper/iron machine-gear cluster set into the street.
     */
    private static void gearwork(ServerLevel level, BlockPos base, RandomSource random) {
        // Everything sits one above base: an optional second grate stacks on the first, the iron
        // block goes east of it and the chain south.
        level.setBlock(base.above(), Blocks.WAXED_COPPER_GRATE.defaultBlockState(), FLAGS);
        level.setBlock(base.above().east(), Blocks.IRON_BLOCK.defaultBlockState(), FLAGS);
        if (random.nextBoolean()) {
            level.setBlock(base.above(2), Blocks.WAXED_EXPOSED_COPPER_GRATE.defaultBlockState(), FLAGS);
        }
        level.setBlock(base.above().south(), Blocks.CHAIN.defaultBlockState(), FLAGS);
    }

    /**
     * Basalt/blackstone/netherrack slab with scattered fires.
     */
    private static void ground(ServerLevel level, BlockPos center, RandomSource random) {
        var cursor = new BlockPos.MutableBlockPos();
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                // A disc of radius 40, about 5,000 columns.
                if (dx * dx + dz * dz > RADIUS * RADIUS) {
                    continue;
                }
                int x = center.getX() + dx;
                int z = center.getZ() + dz;
                for (int y = GROUND_Y - 3; y < GROUND_Y; y++) {
                    level.setBlock(cursor.set(x, y, z), Blocks.BLACKSTONE.defaultBlockState(), FLAGS);
                }
                // surface draws one random number per column in scan order, so changing the loop
                // order changes the layout.
                level.setBlock(cursor.set(x, GROUND_Y, z), surface(random), FLAGS);
                // Clears 11 blocks above (GROUND_Y + 1 to + 11) before anything else is built.
                for (int y = GROUND_Y + 1; y < GROUND_Y + 12; y++) {
                    level.setBlock(cursor.set(x, y, z), Blocks.AIR.defaultBlockState(), FLAGS);
                }
                // fire on some of the netherrack surface cells
                if (level.getBlockState(cursor.set(x, GROUND_Y, z)).is(Blocks.NETHERRACK)
                        && random.nextInt(4) == 0) {
                    // The surface is read back from the level to test for netherrack (16% of
                    // cells); nextInt(4) runs only then, so about 4% of the disc gets a fire at
                    // GROUND_Y + 1.
                    level.setBlock(cursor.set(x, GROUND_Y + 1, z), Blocks.FIRE.defaultBlockState(),
                            FLAGS);
                }
            }
        }
    }

    /**
     * Weights out of 100 as running thresholds: blackstone 34, basalt 20, netherrack 16, magma 10,
     * coarse dirt 10, coal 10.
     */
    private static BlockState surface(RandomSource random) {
        int roll = random.nextInt(100);
        if (roll < 34) {
            return Blocks.BLACKSTONE.defaultBlockState();
        }
        if (roll < 54) {
            return Blocks.BASALT.defaultBlockState();
        }
        if (roll < 70) {
            return Blocks.NETHERRACK.defaultBlockState();
        }
        if (roll < 80) {
            return Blocks.MAGMA_BLOCK.defaultBlockState();
        }
        if (roll < 90) {
            return Blocks.COARSE_DIRT.defaultBlockState();
        }
        return Blocks.COAL_BLOCK.defaultBlockState();
    }

    /**
     * 9x9 polished-blackstone safe plaza with a bordered edge and fires on the corners.
     */
    private static void platform(ServerLevel level, BlockPos center) {
        // 9x9 square at center's Y, with polished blackstone bricks on the |offset| == 4 rim.
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                boolean rim = Math.abs(dx) == 4 || Math.abs(dz) == 4;
                level.setBlock(center.offset(dx, 0, dz),
                        (rim ? Blocks.POLISHED_BLACKSTONE_BRICKS : Blocks.POLISHED_BLACKSTONE)
                                .defaultBlockState(), FLAGS);
                // When center is at GROUND_Y, clearing y + 1 removes any fire the ground step left
                // on netherrack cells the plaza now covers.
                level.setBlock(center.offset(dx, 1, dz), Blocks.AIR.defaultBlockState(), FLAGS);
            }
        }
        // Corner fires sit on netherrack one above the rim, overwriting the air just cleared
        // there.
        for (var corner : new int[][] {{-4, -4}, {-4, 4}, {4, -4}, {4, 4}}) {
            level.setBlock(center.offset(corner[0], 1, corner[1]), Blocks.NETHERRACK.defaultBlockState(),
                    FLAGS);
            level.setBlock(center.offset(corner[0], 2, corner[1]), Blocks.FIRE.defaultBlockState(),
                    FLAGS);
        }
    }

    /**
     * A small gabled hovel: stripped crimson posts, crimson plank walls with window and collapsed
     * gaps, interior fires, and a deepslate-tile roof with burning patches. {@code ridge} is the
     * horizontal axis the roof's peak runs along.
     */
    private static void house(ServerLevel level, BlockPos origin, Direction.Axis ridge,
            RandomSource random) {
        int halfLength = 4;
        int halfWidth = 3;
        // With ridge X the house is 9 long in x and 7 wide in z (sx 4, sz 3); with ridge Z the two
        // swap.
        boolean alongX = ridge == Direction.Axis.X;
        int sx = alongX ? halfLength : halfWidth;
        int sz = alongX ? halfWidth : halfLength;
        BlockState frame = Blocks.STRIPPED_CRIMSON_HYPHAE.defaultBlockState();
        BlockState wall = Blocks.CRIMSON_PLANKS.defaultBlockState();
        BlockState floor = Blocks.NETHERRACK.defaultBlockState();
        int eave = 3;
        for (int x = -sx; x <= sx; x++) {
            for (int z = -sz; z <= sz; z++) {
                // The netherrack floor runs under the whole footprint, walls included.
                level.setBlock(origin.offset(x, 0, z), floor, FLAGS);
                boolean wallCol = Math.abs(x) == sx || Math.abs(z) == sz;
                boolean corner = Math.abs(x) == sx && Math.abs(z) == sz;
                for (int y = 1; y <= eave; y++) {
                    BlockPos pos = origin.offset(x, y, z);
                    if (!wallCol) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), FLAGS);
                    } else if (corner || (x == 0 && alongX) || (z == 0 && !alongX)) {
                        // Frame posts stand at the four corners and at the middle of the two walls
                        // parallel to the ridge (x == 0 for ridge X).
                        level.setBlock(pos, frame, FLAGS);
                    } else if (y == 2 && (x + z) % 3 == 0) {
                        // Window gaps on row 2 where x+z is a multiple of 3; Java's % also gives 0
                        // for negative multiples, e.g. x = -3, z = 3.
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), FLAGS);
                    } else if (random.nextInt(9) == 0) {
                        // Any other wall cell has a 1 in 9 chance to stay open; this draw happens
                        // only for plain wall cells.
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), FLAGS);
                    } else {
                        level.setBlock(pos, wall, FLAGS);
                    }
                }
            }
        }
        // doorway notch in the near end wall
        for (int y = 1; y <= 2; y++) {
            // For ridge X this is (0, y, sz), the middle post of that wall, so the notch replaces
            // the post on rows 1 and 2; for ridge Z it is (sx, y, 0).
            level.setBlock(origin.offset(alongX ? 0 : sx, y, alongX ? sz : 0),
                    Blocks.AIR.defaultBlockState(), FLAGS);
        }
        for (int i = 0; i < 3; i++) {
            // nextInt(2s-1) - s + 1 spans -s+1..s-1, the interior only: for sx = 4 that is -3..3.
            // Two draws can hit the same cell.
            BlockPos pos = origin.offset(random.nextInt(sx * 2 - 1) - sx + 1, 1,
                    random.nextInt(sz * 2 - 1) - sz + 1);
            level.setBlock(pos, Blocks.FIRE.defaultBlockState(), FLAGS);
        }
        var lowFacing = alongX ? Direction.NORTH : Direction.WEST;
        int ridgeHalf = alongX ? sz : sx;
        // Each step raises the roof one block from y = eave + 1 = 4 while r shrinks from ridgeHalf
        // + 1 to 0; step 0 puts tiles one block outside the long walls.
        for (int step = 0; step <= ridgeHalf + 1; step++) {
            int y = eave + 1 + step;
            // other runs one block past each end wall for an overhang.
            for (int other = -(alongX ? sx : sz) - 1; other <= (alongX ? sx : sz) + 1; other++) {
                // With ridge X, step 2 gives y = 6 and r = 2, so tiles go at z = -2 and z = 2.
                int r = ridgeHalf + 1 - step;
                if (r < 0) {
                    break;
                }
                BlockPos side1 = alongX ? origin.offset(other, y, -r) : origin.offset(-r, y, other);
                BlockPos side2 = alongX ? origin.offset(other, y, r) : origin.offset(r, y, other);
                // At r == 0 both sides are the same cell, so only side1 is set as the ridge; about
                // one ridge cell in three burns.
                if (r == 0) {
                    boolean burning = random.nextInt(3) == 0;
                    level.setBlock(side1, (burning ? Blocks.NETHERRACK : Blocks.DEEPSLATE_TILES)
                            .defaultBlockState(), FLAGS);
                    if (burning) {
                        level.setBlock(side1.above(), Blocks.FIRE.defaultBlockState(), FLAGS);
                    }
                } else {
                    // side1 on the -r slope faces opposite lowFacing, side2 on the +r slope faces
                    // lowFacing.
                    roofTile(level, side1, lowFacing.getOpposite(), random);
                    roofTile(level, side2, lowFacing, random);
                }
            }
        }
    }

    private static void roofTile(ServerLevel level, BlockPos pos, Direction facing,
                                 RandomSource random) {
        // One tile in ten becomes a burning netherrack patch instead of a bottom-half stair.
        if (random.nextInt(10) == 0) {
            level.setBlock(pos, Blocks.NETHERRACK.defaultBlockState(), FLAGS);
            level.setBlock(pos.above(), Blocks.FIRE.defaultBlockState(), FLAGS);
        } else {
            level.setBlock(pos,
                    Blocks.DEEPSLATE_TILE_STAIRS.defaultBlockState()
                            .setValue(StairBlock.FACING, facing).setValue(StairBlock.HALF, Half.BOTTOM),
                    FLAGS);
        }
    }

    /**
     * A blasted stump: basalt trunk with a side branch and a fire on top.
     */
    private static void charredTree(ServerLevel level, BlockPos base, RandomSource random) {
        // Trunk 3..6 tall.
        int height = 3 + random.nextInt(4);
        for (int y = 1; y <= height; y++) {
            level.setBlock(base.above(y), Blocks.BASALT.defaultBlockState(), FLAGS);
        }
        var lean = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        // The branch sits beside the top trunk block, in one of the four horizontal directions.
        level.setBlock(base.above(height).relative(lean), Blocks.BASALT.defaultBlockState(), FLAGS);
        // Netherrack under the fire keeps it burning.
        level.setBlock(base.above(height + 1), Blocks.NETHERRACK.defaultBlockState(), FLAGS);
        level.setBlock(base.above(height + 2), Blocks.FIRE.defaultBlockState(), FLAGS);
    }

    /**
     * Burning debris: a netherrack block with fire on top and a crimson slab beside it.
     */
    private static void burningDebris(ServerLevel level, BlockPos base, RandomSource random) {
        // Netherrack one above base, on the surface when base is at GROUND_Y; the slab goes beside
        // it at the same height.
        level.setBlock(base.above(), Blocks.NETHERRACK.defaultBlockState(), FLAGS);
        level.setBlock(base.above(2), Blocks.FIRE.defaultBlockState(), FLAGS);
        var side = Direction.Plane.HORIZONTAL.getRandomDirection(random);
        level.setBlock(base.above().relative(side), Blocks.CRIMSON_SLAB.defaultBlockState(), FLAGS);
    }

    /**
     * A small lava pool.
     */
    private static void lavaPool(ServerLevel level, BlockPos center, RandomSource random) {
        // r is 1 or 2. The test d² ≤ r²+1 keeps the full 3x3 square for r = 1 (corner d² = 2) and
        // drops only the four corners for r = 2 (d² = 8 > 5), leaving 21 cells.
        int r = 1 + random.nextInt(2);
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                if (dx * dx + dz * dz <= r * r + 1) {
                    // Lava replaces the surface at center's Y, and the air above clears anything
                    // standing there.
                    level.setBlock(center.offset(dx, 0, dz), Blocks.LAVA.defaultBlockState(), FLAGS);
                    level.setBlock(center.offset(dx, 1, dz), Blocks.AIR.defaultBlockState(), FLAGS);
                }
            }
        }
    }

    /**
     * A ring of fire on netherrack just inside the build radius.
     */
    private static void fireRing(ServerLevel level, BlockPos center) {
        // 251 samples on a radius-39 circle, about 245 blocks round, so neighbours fall roughly
        // one block apart; Math.round can map two samples to one cell, which is then just written
        // twice.
        int steps = 251;
        for (int i = 0; i < steps; i++) {
            double angle = 2 * Math.PI * i / steps;
            // RADIUS - 1 keeps the ring one block inside the ground disc's edge.
            int x = (int) Math.round(center.getX() + Math.cos(angle) * (RADIUS - 1));
            int z = (int) Math.round(center.getZ() + Math.sin(angle) * (RADIUS - 1));
            var pos = new BlockPos(x, GROUND_Y, z);
            level.setBlock(pos, Blocks.NETHERRACK.defaultBlockState(), FLAGS);
            level.setBlock(pos.above(), Blocks.FIRE.defaultBlockState(), FLAGS);
        }
    }

    private static BlockPos randomSurface(BlockPos center, RandomSource random, int maxRadius) {
        // Distance is uniform in [8, maxRadius), not uniform by area, so points crowd toward the
        // inner rings. The 8-block minimum keeps them off the 9x9 center square: landing there
        // needs both components under 5 even after truncation, which means a distance under about
        // 7.1.
        double angle = random.nextDouble() * Math.PI * 2;
        double distance = 8 + random.nextDouble() * (maxRadius - 8);
        return new BlockPos((int) (center.getX() + Math.cos(angle) * distance), GROUND_Y,
                (int) (center.getZ() + Math.sin(angle) * distance));
    }
}
