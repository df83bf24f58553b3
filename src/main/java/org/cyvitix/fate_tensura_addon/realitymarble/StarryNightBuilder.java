/*
 * Builds the Starry Night arena around a centre point in a fixed order. It first loads the chunks
 * the work will touch, then lays a disc of terrain column by column from height(), then raises
 * eleven houses, a church, a leaning cypress and fourteen small trees on top. One RandomSource,
 * seeded from the caller's seed, is shared by the terrain, house and tree steps, so a seed
 * reproduces its layout only while the order and number of draws stay the same. Terrain is laid at
 * the absolute y GROUND, while the structures are placed relative to the centre's y plus height().
 */
package org.cyvitix.fate_tensura_addon.realitymarble;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Heightfield builder for the Starry Night reality marble: a small rolling-hill
 * village ringed by hills. This class shapes the earth and puts up the houses,
 * church, cypress and trees.
 */
public final class StarryNightBuilder {
    /**
     * Flag value 2 sends each block change to clients without neighbour updates.
     */
    private static final int FLAGS = 2;
    /**
     * Absolute y of the valley floor; each column is filled from GROUND - 3 up to GROUND +
     * height().
     */
    private static final int GROUND = 64;

    private StarryNightBuilder() {
    }

    /** Height of the visible terrain above the valley floor at offset (dx, dz). */
    public static int height(final int dx, final int dz) {
        final double d = Math.sqrt(dx * dx + dz * dz);
        // Inside 18 blocks the hill term is 0; beyond that it grows with the square of the
        // distance, reaching 9 at the 48-block rim.
        final double hills = Math.max(0.0, d - 18.0) / 30.0;
        final double hillBump = hills * hills * 9.0;
        // The wave term starts at 14 blocks and can dip below zero where sin + cos < -1.2, so the
        // result is not guaranteed to be non-negative. Example at (48, 0): hillBump = 9 and
        // valleyBump = 1.7 * (sin 6.24 + cos 0 + 1.2) * 2.5 ≈ 9.17, giving 18. Everything within
        // 14 blocks returns 0.
        final double valleyBump = Math.max(0.0, d - 14.0) / 20.0
                * (Math.sin(dx * 0.13) + Math.cos(dz * 0.11) + 1.2) * 2.5;
        return (int) Math.round(hillBump + valleyBump);
    }

    public static void build(final ServerLevel level, final BlockPos center, final int seed) {
        final int radius = 48;
        // The XOR with seed * 7919 gives each seed its own stream; the long literal makes the
        // multiplication happen in long.
        final RandomSource rng = RandomSource.create(0x57A33L ^ (seed * 7919L));

        // Loads every chunk covering the disc plus a 4-block margin, so the later setBlock calls
        // land in loaded chunks. The >> 4 is a floor division by 16, so for centre x 100 the range
        // is chunks 3 to 9.
        for (int cx = (center.getX() - radius - 4) >> 4; cx <= (center.getX() + radius + 4) >> 4; cx++) {
            for (int cz = (center.getZ() - radius - 4) >> 4; cz <= (center.getZ() + radius + 4) >> 4; cz++) {
                level.getChunk(cx, cz);
            }
        }

        final BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Skips the corners of the square so that only a disc of radius 48 is shaped.
                if (dx * dx + dz * dz > radius * radius) continue;
                final int x = center.getX() + dx;
                final int z = center.getZ() + dz;
                final int h = height(dx, dz);
                // Black concrete runs from three below GROUND up to one surface block on top; for
                // h = 0 that is concrete at y 61 to 63 and the surface at y 64.
                for (int y = GROUND - 3; y <= GROUND + h; y++) {
                    mp.set(x, y, z);
                    final BlockState state;
                    if (y == GROUND + h) {
                        state = surface(dx, dz, rng);
                    } else {
                        state = Blocks.BLACK_CONCRETE.defaultBlockState();
                    }
                    level.setBlock(mp, state, FLAGS);
                }
                // Clears everything above the surface up to GROUND + 44; a column with h = 18 gets
                // air from y 83 to 108.
                for (int y = GROUND + h + 1; y < GROUND + 45; y++) {
                    level.setBlock(mp.set(x, y, z), Blocks.AIR.defaultBlockState(), FLAGS);
                }
            }
        }

        // Eleven houses sit at evenly spaced angles with up to 0.3 rad of jitter, 7 to 14 blocks
        // out. Within 14 blocks height() is 0, so each sits on the flat valley floor.
        for (int i = 0; i < 11; i++) {
            final double a = 2.0 * Math.PI * i / 11.0 + rng.nextDouble() * 0.3;
            final int r = 7 + rng.nextInt(8);
            final int hx = (int) (Math.cos(a) * r), hz = (int) (Math.sin(a) * r);
            house(level, center.offset(hx, height(hx, hz), hz), rng);
        }

        // The church is about 12.4 blocks out, where height() is also 0, so it needs no height
        // term.
        church(level, center.offset(-3, 0, -12));
        cypress(level, center.offset(-22, height(-22, 14), 14));
        for (int i = 0; i < 14; i++) {
            final double a = rng.nextDouble() * 2.0 * Math.PI;
            final int r = 18 + rng.nextInt(18);
            final int tx = (int) (Math.cos(a) * r), tz = (int) (Math.sin(a) * r);
            // Trees lie 18 to 35 blocks out on the slopes; the +1 puts the first log on top of the
            // surface block.
            tree(level, center.offset(tx, height(tx, tz) + 1, tz), rng);
        }
    }

    /** Painterly terrain: big sweeping patches, rings of colour and dark flecks. */
    private static BlockState surface(final int dx, final int dz, final RandomSource rng) {
        final double d = Math.sqrt(dx * dx + dz * dz);
        // The swirl gives three arms that spiral outward; at (20, 0) it is sin(7) ≈ 0.66, which
        // picks cyan.
        final double swirl = Math.sin(Math.atan2(dz, dx) * 3.0 + d * 0.35);
        // The inner valley ignores the swirl: one block in four is green, the rest cyan. rng is
        // drawn only here and in the last branch, so the terrain shape changes how many draws the
        // houses see.
        if (d < 14) return (rng.nextInt(4) == 0 ? Blocks.GREEN_TERRACOTTA : Blocks.CYAN_TERRACOTTA).defaultBlockState();
        if (swirl > 0.55) return Blocks.CYAN_TERRACOTTA.defaultBlockState();
        if (swirl > -0.2) return Blocks.BLUE_TERRACOTTA.defaultBlockState();
        // Lowest band: one block in three is a black concrete fleck, the rest blue concrete.
        return (rng.nextInt(3) == 0 ? Blocks.BLACK_CONCRETE : Blocks.BLUE_CONCRETE).defaultBlockState();
    }

    private static void house(final ServerLevel level, final BlockPos base, final RandomSource rng) {
        // w and d are half-extents of 2 or 3, so footprints run from 5x5 to 7x7; walls are 3 or 4
        // high.
        final int w = 2 + rng.nextInt(2), d = 2 + rng.nextInt(2), h = 3 + rng.nextInt(2);
        final BlockState wall = (rng.nextBoolean() ? Blocks.GRAY_CONCRETE : Blocks.LIGHT_GRAY_TERRACOTTA)
                .defaultBlockState();
        for (int x = -w; x <= w; x++) {
            for (int z = -d; z <= d; z++) {
                for (int y = 1; y <= h; y++) {
                    // Interior cells are set to air, clearing anything left inside the footprint.
                    final boolean shell = Math.abs(x) == w || Math.abs(z) == d;
                    BlockState s = Blocks.AIR.defaultBlockState();
                    if (shell) {
                        // Yellow windows go on the second row at the middle of each wall, where x
                        // or z is 0.
                        s = (y == 2 && (x == 0 || z == 0)) ? Blocks.YELLOW_CONCRETE.defaultBlockState() : wall;
                    }
                    level.setBlock(base.offset(x, y, z), s, FLAGS);
                }
            }
        }
        // For the gabled roof, layer k spans x from -w-1+k to w+1-k across the full depth plus a
        // one-block overhang. With w = 3, d = 2 the layers cover x -4..4, -3..3, -2..2 and -1..1,
        // leaving a three-wide ridge. With w = 2, d = 3 the last layer is the single row x = 0.
        for (int k = 0; k <= Math.max(w, d); k++) {
            for (int x = -w - 1 + k; x <= w + 1 - k; x++) {
                for (int z = -d - 1; z <= d + 1; z++) {
                    if (x < -w - 1 + k || x > w + 1 - k) continue;
                    level.setBlock(base.offset(x, h + 1 + k, z), Blocks.BLUE_TERRACOTTA.defaultBlockState(), FLAGS);
                }
            }
            if (w + 1 - k < 0) break;
        }
    }

    private static void church(final ServerLevel level, final BlockPos base) {
        // A 7 by 11 hall with walls 6 high, cleared inside, under a flat blue roof at y 7.
        for (int x = -3; x <= 3; x++) {
            for (int z = -5; z <= 5; z++) {
                for (int y = 1; y <= 6; y++) {
                    // Yellow windows run along row 3 wherever z is even; -4 % 2 is 0 in Java, so
                    // negative z matches too.
                    final boolean shell = Math.abs(x) == 3 || Math.abs(z) == 5;
                    level.setBlock(base.offset(x, y, z),
                            (shell ? (y == 3 && z % 2 == 0 ? Blocks.YELLOW_CONCRETE : Blocks.GRAY_CONCRETE) : Blocks.AIR)
                                    .defaultBlockState(), FLAGS);
                }
                level.setBlock(base.offset(x, 7, z), Blocks.BLUE_TERRACOTTA.defaultBlockState(), FLAGS);
            }
        }
        // The tower stands on the end wall at z - 5. It has a 3x3 gray base from y 7 to 11, which
        // overwrites the roof there and reaches one block past the wall, then a single gray block
        // at 12, then a dark prismarine spire from 13 to 22.
        for (int y = 7; y <= 22; y++) {
            final int r = y < 12 ? 1 : 0;
            for (int x = -r; x <= r; x++) {
                for (int z = -r; z <= r; z++) {
                    level.setBlock(base.offset(x, y, z - 5),
                            (y > 12 ? Blocks.DARK_PRISMARINE : Blocks.GRAY_CONCRETE).defaultBlockState(), FLAGS);
                }
            }
        }
    }

    /**
     * Leaves are marked persistent so they do not decay, even above where the log core stops.
     */
    private static void cypress(final ServerLevel level, final BlockPos base) {
        // A spiralling black flame of leaves, leaning with the wind.
        final BlockState leaves = Blocks.DARK_OAK_LEAVES.defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, true);
        for (int y = 0; y <= 30; y++) {
            final double t = y / 30.0;
            // The radius swells from about 0.5 at the base to about 2.5 near y 11, then tapers.
            // Once 1.25t + 0.05 reaches 1 (y 23 and up), the sine term is 0 and only the centre
            // block of each layer remains.
            final double r = 3.2 * Math.sin(Math.PI * Math.min(1.0, t * 1.25 + 0.05)) * (1.0 - t * 0.6);
            // Each layer is nudged by up to one block in x and z, so the column zigzags instead of
            // rising straight.
            final int shiftX = (int) Math.round(Math.sin(y * 0.35) * 1.2);
            final int shiftZ = (int) Math.round(Math.cos(y * 0.30) * 0.8);
            for (int x = -4; x <= 4; x++) {
                for (int z = -4; z <= 4; z++) {
                    if (x * x + z * z > r * r) continue;
                    // The log core stops below y 24. Elsewhere, (x + y + z) % 5 == 0 scatters
                    // black wool through the leaves in diagonal stripes.
                    final BlockState s = (x == 0 && z == 0 && y < 24) ? Blocks.DARK_OAK_LOG.defaultBlockState() :
                            ((x + y + z) % 5 == 0 ? Blocks.BLACK_WOOL.defaultBlockState() : leaves);
                    level.setBlock(base.offset(x + shiftX, y + 1, z + shiftZ), s, FLAGS);
                }
            }
        }
    }

    private static void tree(final ServerLevel level, final BlockPos base, final RandomSource rng) {
        final BlockState leaves = Blocks.SPRUCE_LEAVES.defaultBlockState()
                .setValue(LeavesBlock.PERSISTENT, true);
        // The trunk is 2 or 3 logs, starting at base.
        final int h = 2 + rng.nextInt(2);
        for (int y = 0; y < h; y++) {
            level.setBlock(base.above(y), Blocks.DARK_OAK_LOG.defaultBlockState(), FLAGS);
        }
        for (int x = -2; x <= 2; x++) {
            for (int y = 0; y <= 2; y++) {
                for (int z = -2; z <= 2; z++) {
                    // Three leaf layers above the trunk form a flattened ellipsoid: the middle
                    // layer is 5x5 without its corners (21 blocks), and the top and bottom layers
                    // are 3x3.
                    if (x * x + (y - 1) * (y - 1) * 2 + z * z <= 5) {
                        level.setBlock(base.offset(x, h + y, z), leaves, FLAGS);
                    }
                }
            }
        }
    }
}
