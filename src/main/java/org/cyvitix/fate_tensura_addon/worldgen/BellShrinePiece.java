/*
 * Builds one nine-by-nine, thirteen-high quartz shrine during world generation. It has a checkered
 * floor over calcite columns, a carpet ring, four pillars, a stepped roof with trim rims, a
 * lightning rod, and a Pilgrimage Bell hung on a chain. The bell index is held by the piece and
 * saved under the "Bell" tag, so a piece reloaded through the tag constructor rebuilds the same
 * variant. postProcess runs once for each chunk the box crosses, with that chunk's box. Every
 * block goes through StructurePiece helpers, which clip to the chunk box and turn local
 * coordinates by the facing set in the constructor.
 */
package org.cyvitix.fate_tensura_addon.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

import org.cyvitix.fate_tensura_addon.block.altriacaster.PilgrimageBellBlock;
import org.cyvitix.fate_tensura_addon.registry.altriacaster.AltriaCasterItems;

/**
 * Builds a small, code-built wilderness shrine and enshrines one {@link PilgrimageBellBlock} in it.
 * The {@code bell} index selects the bell variant and the shrine's trim and carpet colours.
 */
public class BellShrinePiece extends StructurePiece {
    /**
     * Width on both horizontal axes: local x and z run 0 to 8, so SIZE / 2 = 4 is the centre
     * column.
     */
    public static final int SIZE = 9;
    /**
     * Local y runs 0 to 12, and the lightning rod at HEIGHT - 1 = 12 is the top block.
     */
    public static final int HEIGHT = 13;
    /**
     * Indices 0 to 4 get named colours, and any other value falls through to purple. The index is
     * also written unchanged into the bell block's BELL property, so it must be a value that
     * property accepts.
     */
    private final int bell;

    public BellShrinePiece(final BlockPos at, final Direction facing, final int bell) {
        // makeBoundingBox swaps width and depth for east and west, but both are SIZE, so every
        // facing gets the same 9x13x9 box starting at the given position.
        super(AllStructures.BELL_SHRINE_PIECE.get(), 0,
                makeBoundingBox(at.getX(), at.getY(), at.getZ(), facing, SIZE, HEIGHT, SIZE));
        // The constructor must set the facing after super, because placeBlock and generateBox map
        // local coordinates and rotate block states through it.
        this.setOrientation(facing);
        this.bell = bell;
    }

    public BellShrinePiece(final CompoundTag tag) {
        super(AllStructures.BELL_SHRINE_PIECE.get(), tag);
        // getInt returns 0 for a missing key, so a tag without "Bell" loads as variant 0.
        this.bell = tag.getInt("Bell");
    }

    @Override
    protected void addAdditionalSaveData(final StructurePieceSerializationContext context,
                                         final CompoundTag tag) {
        tag.putInt("Bell", this.bell);
    }

    /** Trim colour for the roof rims, per variant. */
    private BlockState trim() {
        Block b = switch (this.bell) {
            case 0 -> Blocks.LIGHT_BLUE_GLAZED_TERRACOTTA;
            case 1 -> Blocks.LIME_GLAZED_TERRACOTTA;
            case 2 -> Blocks.RED_GLAZED_TERRACOTTA;
            case 3 -> Blocks.CYAN_GLAZED_TERRACOTTA;
            case 4 -> Blocks.ORANGE_GLAZED_TERRACOTTA;
            default -> Blocks.PURPLE_GLAZED_TERRACOTTA;
        };
        return b.defaultBlockState();
    }

    /** Carpet colour lining the floor, per variant. */
    private BlockState carpet() {
        Block b = switch (this.bell) {
            case 0 -> Blocks.LIGHT_BLUE_CARPET;
            case 1 -> Blocks.LIME_CARPET;
            case 2 -> Blocks.RED_CARPET;
            case 3 -> Blocks.CYAN_CARPET;
            case 4 -> Blocks.ORANGE_CARPET;
            default -> Blocks.PURPLE_CARPET;
        };
        return b.defaultBlockState();
    }

    @Override
    public void postProcess(final WorldGenLevel level,
                            final StructureManager structures,
                            final ChunkGenerator generator,
                            final RandomSource random,
                            final BoundingBox box,
                            final ChunkPos chunk,
                            final BlockPos pivot) {
        final BlockState air = Blocks.AIR.defaultBlockState();
        final BlockState calcite = Blocks.CALCITE.defaultBlockState();
        final BlockState quartz = Blocks.SMOOTH_QUARTZ.defaultBlockState();
        final BlockState pillar = Blocks.QUARTZ_PILLAR.defaultBlockState();
        final BlockState bricks = Blocks.QUARTZ_BRICKS.defaultBlockState();
        final BlockState chiseled = Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState();

        // Hollow the interior.
        this.generateBox(level, box, 0, 1, 0, SIZE - 1, HEIGHT - 1, SIZE - 1, air, air, false);

        // --- Checkered calcite / quartz floor with a calcite foundation ---------------------
        for (int x = 0; x < SIZE; x++) {
            for (int z = 0; z < SIZE; z++) {
                // (x + z) % 2 alternates the two stones. The corners (0,0) and (8,8) and the
                // centre (4,4) all sum to even numbers, so they are calcite.
                this.placeBlock(level, (x + z) % 2 == 0 ? calcite : quartz, x, 0, z, box);
                // fillColumnDown works downward from y = -1 through replaceable blocks such as air
                // and fluid, so the floor sits on a calcite foundation over uneven ground.
                this.fillColumnDown(level, calcite, x, -1, z, box);
            }
        }

        // Variant-coloured carpet ring.
        for (int x = 2; x <= SIZE - 3; x++) {
            for (int z = 2; z <= SIZE - 3; z++) {
                // Only the edge of the 2..6 square is kept: 25 minus the inner 9 leaves 16 carpets
                // at y = 1, around a bare 3x3 centre under the bell.
                if (x == 2 || x == SIZE - 3 || z == 2 || z == SIZE - 3) {
                    this.placeBlock(level, this.carpet(), x, 1, z, box);
                }
            }
        }

        // --- Four quartz pillars on chiselled bases ------------------------------------------
        for (int[] p : new int[][]{{1, 1}, {1, SIZE - 2}, {SIZE - 2, 1}, {SIZE - 2, SIZE - 2}}) {
            // Pillars stand at (1,1), (1,7), (7,1) and (7,7), each with a chiselled base at y = 1.
            // The shaft runs from y = 2 to HEIGHT - 6 = 7, meeting the eave at y = 8.
            this.placeBlock(level, chiseled, p[0], 1, p[1], box);
            for (int y = 2; y <= HEIGHT - 6; y++) {
                this.placeBlock(level, pillar, p[0], y, p[1], box);
            }
        }

        // --- Stepped roof ---------------------------------------------------------------------
        // Eave layer with a trim rim.
        for (int x = 0; x < SIZE; x++) {
            for (int z = 0; z < SIZE; z++) {
                // At y = 8 the outer ring of 32 blocks gets trim and the inner 7x7 gets bricks.
                // trim() is evaluated for each rim block.
                boolean rim = x == 0 || z == 0 || x == SIZE - 1 || z == SIZE - 1;
                this.placeBlock(level, rim ? this.trim() : bricks, x, 8, z, box);
            }
        }
        // Solid brick layer one step in.
        for (int x = 1; x <= SIZE - 2; x++) {
            for (int z = 1; z <= SIZE - 2; z++) {
                // The full 7x7 at y = 9 steps the roof in by one and covers the eave's interior
                // from above.
                this.placeBlock(level, bricks, x, 9, z, box);
            }
        }
        // Upper tier with a trim rim.
        for (int x = 2; x <= SIZE - 3; x++) {
            for (int z = 2; z <= SIZE - 3; z++) {
                // At y = 10 the 5x5 tier has a 16-block trim ring around a 3x3 of bricks.
                boolean rim = x == 2 || z == 2 || x == SIZE - 3 || z == SIZE - 3;
                this.placeBlock(level, rim ? this.trim() : bricks, x, 10, z, box);
            }
        }
        // Chiselled apex.
        for (int x = 3; x <= SIZE - 4; x++) {
            for (int z = 3; z <= SIZE - 4; z++) {
                // x and z run 3 to 5, a 3x3 cap at y = 11, and the rod at y = 12 sits on its
                // centre.
                this.placeBlock(level, chiseled, x, 11, z, box);
            }
        }

        // --- Lightning-rod spire on the apex ----------------------------------------------------
        this.placeBlock(level, Blocks.LIGHTNING_ROD.defaultBlockState(), SIZE / 2, HEIGHT - 1,
                SIZE / 2, box);

        // --- The bell, hanging from a chain under the roof ----------------------------------------
        this.placeBlock(level, Blocks.CHAIN.defaultBlockState(), SIZE / 2, 7, SIZE / 2, box);
        // setValue writes the variant into the bell block's state, and trim and carpet read the
        // same index, so colours and bell always match.
        BlockState bellState = AltriaCasterItems.PILGRIMAGE_BELL.get().defaultBlockState()
                .setValue(PilgrimageBellBlock.BELL, this.bell);
        // The bell hangs at y = 6 under the chain at y = 7, which attaches to the brick at (4,8,4)
        // inside the eave.
        this.placeBlock(level, bellState, SIZE / 2, 6, SIZE / 2, box);

        // Hanging lanterns beside the pillars.
        for (int[] p : new int[][]{{1, 1}, {1, SIZE - 2}, {SIZE - 2, 1}, {SIZE - 2, SIZE - 2}}) {
            // Each pillar corner maps one step inward, for example (1,1) to (2,2) and (7,7) to
            // (6,6). The lanterns sit at y = HEIGHT - 6 = 7, hanging from the eave bricks at y =
            // 8.
            this.placeBlock(level, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true),
                    p[0] == 1 ? 2 : SIZE - 3, HEIGHT - 6, p[1] == 1 ? 2 : SIZE - 3, box);
        }
    }
}
