package org.cyvitix.fate_tensura_addon.magus.workshop;

import io.github.manasmods.tensura.registry.block.TensuraBlocks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.Tags;

import org.cyvitix.fate_tensura_addon.block.tohsaka.ChimneyBlock;
import org.cyvitix.fate_tensura_addon.block.tohsaka.FireplaceBlock;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.work.ForgeLedgerBlock;
import org.cyvitix.fate_tensura_addon.registry.magus.TohsakaItems;
import org.jetbrains.annotations.Nullable;

/** Block layouts of magus workshops per family and grade, in coordinates relative to the core. */
public final class WorkshopBlueprint {
    public static final int MAX_GRADE = 4;

    /** A single part of a workshop structure. */
    public enum Part {
        FLOOR, PILLAR, WALL, WINDOW, DOOR, ROOF, STAIR, APEX, HOLLOW,
        SOIL, GROUND, WATER, FENCE, GATE, HAY, TROUGH,
        FURNACE, BLAST, ANVIL, CRAFTING, SMITHING, LEDGER, CASING, MAGMA, ALCHEMIC,
        FIREPLACE, CHIMNEY, AGGREGATE, TIMBER;

        /** Whether the given block satisfies this part. */
        public boolean accepts(BlockGetter level, BlockPos pos, BlockState state) {
            // Each part names what may stand in its cell, not one exact block, and several parts
            // accept whole block families.
            return switch (this) {
                // Trapdoors count as floor even though they are not full blocks.
                case FLOOR -> state.is(BlockTags.TRAPDOORS)
                        || (state.isCollisionShapeFullBlock(level, pos) && floorMaterial(state));
                case PILLAR -> state.is(tag("workshop_pillar")) || masonry(level, pos, state);
                case WALL -> masonry(level, pos, state);
                case WINDOW -> state.is(tag("workshop_window"));
                // DOOR marks a cell that must stay passable: empty, a snow layer, a door, a gate
                // or iron bars.
                case DOOR -> state.isAir() || state.is(Blocks.SNOW)
                        || state.is(tag("workshop_gate")) || state.is(BlockTags.DOORS)
                        || state.is(BlockTags.FENCE_GATES) || state.is(Blocks.IRON_BARS);
                case ROOF -> state.is(tag("workshop_roof")) || masonry(level, pos, state);
                case STAIR -> state.is(BlockTags.STAIRS);
                case APEX -> state.is(tag("workshop_apex"));
                // HOLLOW rejects only natural terrain. Air or any placed block, even a crafting
                // table, satisfies it, but cobblestone and cobbled deepslate fail because
                // terrain() lists them.
                case HOLLOW -> !terrain(state);
                case SOIL -> state.is(Blocks.FARMLAND);
                // Dirt-tagged or sand-tagged blocks without a full collision shape fail.
                case GROUND -> (state.is(BlockTags.DIRT) || state.is(BlockTags.SAND))
                        && state.isCollisionShapeFullBlock(level, pos);
                // Flowing water fails. Only the fluid state is read, so a waterlogged block
                // holding a water source also passes.
                case WATER -> state.getFluidState().is(FluidTags.WATER) && state.getFluidState().isSource();
                case FENCE -> state.is(BlockTags.FENCES) || state.is(BlockTags.WALLS);
                case GATE -> state.is(BlockTags.FENCE_GATES);
                case HAY -> state.is(Blocks.HAY_BLOCK);
                case TROUGH -> state.is(BlockTags.CAULDRONS);
                case FURNACE -> state.is(Blocks.FURNACE);
                case BLAST -> state.is(Blocks.BLAST_FURNACE);
                case ANVIL -> state.is(BlockTags.ANVIL);
                case CRAFTING -> state.is(Blocks.CRAFTING_TABLE);
                case SMITHING -> state.is(TensuraBlocks.SMITHING_BENCH.get());
                case LEDGER -> state.getBlock() instanceof ForgeLedgerBlock;
                case CASING -> state.is(AlchemicFurnaceBlockEntity.CASING);
                case MAGMA -> state.is(Blocks.MAGMA_BLOCK);
                case ALCHEMIC -> state.getBlock() instanceof AlchemicFurnaceBlock;
                case FIREPLACE -> state.getBlock() instanceof FireplaceBlock;
                case CHIMNEY -> state.getBlock() instanceof ChimneyBlock;
                case AGGREGATE -> state.is(TohsakaItems.JEWEL_AGGREGATE.get());
                // TIMBER also takes everything PILLAR takes, so a stone wall satisfies a timber
                // slot.
                case TIMBER -> state.is(BlockTags.PLANKS) || state.is(BlockTags.LOGS)
                        || state.is(tag("workshop_pillar")) || masonry(level, pos, state);
            };
        }

        /** Whether a block counts as masonry: tagged, or a full stone-sounding pickaxe block that is no ore, storage block, glass, ice or falling block. */
        public static boolean masonry(BlockGetter level, BlockPos pos, BlockState state) {
            // The mod tag wins over every exclusion below.
            if (state.is(tag("workshop_masonry"))) return true;
            // The block must be mineable with a pickaxe and have no block entity. level and pos
            // serve only the collision-shape test.
            if (!state.is(BlockTags.MINEABLE_WITH_PICKAXE) || state.hasBlockEntity()) return false;
            if (!state.isCollisionShapeFullBlock(level, pos)) return false;
            if (state.is(Tags.Blocks.ORES) || state.is(Tags.Blocks.STORAGE_BLOCKS)
                    || state.is(Tags.Blocks.GLASS_BLOCKS) || state.is(BlockTags.ICE)
                    || state.is(tag("workshop_window")) || state.getBlock() instanceof FallingBlock) {
                return false;
            }
            // Whatever passes the exclusions must also have one of these stone-like sounds.
            SoundType sound = state.getSoundType();
            return sound == SoundType.STONE || sound == SoundType.DEEPSLATE
                    || sound == SoundType.DEEPSLATE_BRICKS || sound == SoundType.DEEPSLATE_TILES
                    || sound == SoundType.POLISHED_DEEPSLATE || sound == SoundType.TUFF
                    || sound == SoundType.TUFF_BRICKS || sound == SoundType.POLISHED_TUFF
                    || sound == SoundType.MUD_BRICKS || sound == SoundType.NETHER_BRICKS
                    || sound == SoundType.CALCITE || sound == SoundType.BASALT
                    || sound == SoundType.DRIPSTONE_BLOCK || sound == SoundType.GILDED_BLACKSTONE;
        }

        /** Whether a block may serve as floor: no glass, window, leaves or falling block. */
        private static boolean floorMaterial(BlockState state) {
            return !state.is(Tags.Blocks.GLASS_BLOCKS) && !state.is(tag("workshop_window"))
                    && !state.is(BlockTags.LEAVES) && !(state.getBlock() instanceof FallingBlock);
        }

        /** Dirt, snow block or clay. */
        public static boolean bareEarth(BlockState state) {
            return state.is(BlockTags.DIRT) || state.is(Blocks.SNOW_BLOCK) || state.is(Blocks.CLAY);
        }

        /** Masonry, planks or plain stone without a block entity. */
        public static boolean floorStone(BlockState state) {
            // masonry() receives EmptyBlockGetter and the origin, so its full-block test uses the
            // block's shape in empty surroundings. The block-entity test runs first and rejects
            // such blocks even when they carry the masonry tag.
            return !state.hasBlockEntity() && (masonry(EmptyBlockGetter.INSTANCE, BlockPos.ZERO, state)
                    || state.is(BlockTags.PLANKS) || state.is(BlockTags.BASE_STONE_OVERWORLD)
                    || state.is(Blocks.COBBLESTONE) || state.is(Blocks.COBBLED_DEEPSLATE));
        }

        /** Whether a floor block still counts as unworked. */
        public static boolean poorFloor(BlockState state) {
            // Floor slots covered with these still count as unworked, and bareFloors() lists them.
            return bareEarth(state) || state.is(Blocks.MAGMA_BLOCK) || state.is(Blocks.CRAFTING_TABLE);
        }

        /** The part whose material this part is built from: soil counts as ground. */
        public Part material() {
            // Farmland slots are supplied from the same material as ground slots.
            return this == SOIL ? GROUND : this;
        }

        /** Whether a block is natural terrain. */
        public static boolean terrain(BlockState state) {
            return state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(BlockTags.DIRT)
                    || state.is(BlockTags.SAND) || state.is(Blocks.GRAVEL) || state.is(Blocks.CLAY)
                    || state.is(Tags.Blocks.ORES) || state.is(Blocks.COBBLESTONE) || state.is(Blocks.COBBLED_DEEPSLATE);
        }

        /** Display colour of the part. */
        public int colour() {
            // These are 24-bit RGB values without alpha. FURNACE and BLAST share a colour, and so
            // do CRAFTING and SMITHING.
            return switch (this) {
                case FLOOR -> 0x8A8A8A;
                case PILLAR -> 0x9C7A4E;
                case WALL -> 0xB8B8C8;
                case WINDOW -> 0x8FD6FF;
                case DOOR -> 0xFFE070;
                case ROOF -> 0x5A6A8A;
                case STAIR -> 0xC8A060;
                case APEX -> 0xE8C040;
                case HOLLOW -> 0x806040;
                case SOIL -> 0x6A4A2A;
                case GROUND -> 0x7A9A4A;
                case WATER -> 0x3A6AE0;
                case FENCE -> 0xA8844E;
                case GATE -> 0xE0B060;
                case HAY -> 0xE8D040;
                case TROUGH -> 0x505060;
                case FURNACE, BLAST -> 0x707070;
                case ANVIL -> 0x404048;
                case CRAFTING, SMITHING -> 0xB07840;
                case LEDGER -> 0xE0C8A0;
                case CASING -> 0x6A5A7A;
                case MAGMA -> 0xE06020;
                case ALCHEMIC -> 0xC040E0;
                case FIREPLACE -> 0xE8803A;
                case CHIMNEY -> 0xA04A3A;
                case AGGREGATE -> 0xE060F0;
                case TIMBER -> 0xB08850;
            };
        }
    }

    /**
     * A cell in blueprint space with the part it needs. facing is local to the blueprint, turned
     * by worldFacing(), and null for parts placed without one.
     */
    public record Slot(int x, int y, int z, Part part, @Nullable Direction facing) {
        @Nullable
        public Direction facing() {
            return facing;
        }
    }

    /** A block tag of this mod. */
    private static TagKey<Block> tag(String name) {
        // Every workshop tag lives in the fate_tensura_addon namespace, and each call creates its
        // TagKey anew.
        return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", name));
    }

    /** The eight cells around a centre, in walking order, for spiral stairs. */
    private static final int[][] SPIRAL = {{-1, -1}, {0, -1}, {1, -1}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}};

    /**
     * SPIRAL must stay declared above this line. Static fields initialise in source order, and
     * keep(), curtain() and sanctum() read SPIRAL while GRADES is being built. The int constants
     * further down are compile-time constants and are inlined, so where they are declared does not
     * matter.
     */
    private static final WorkshopBlueprint[] GRADES = numbered(
            factory(), keep(), curtain(), sanctum());

    public static final int MATOU_MAX_GRADE = 4;
    private static final WorkshopBlueprint[] MATOU_GRADES = numbered(cellar(), residence(), vault(), hall());
    public static final int TOHSAKA_MAX_GRADE = 4;
    private static final WorkshopBlueprint[] TOHSAKA_GRADES = numbered(mansion(), basementWorkshop(), upperStory(),
            telluricShaft());
    public static final int PARACELSUS_MAX_GRADE = 2;
    private static final WorkshopBlueprint[] PARACELSUS_GRADES = numbered(laboratory(), leylineShaft());
    public static final int AOZAKI_MAX_GRADE = 4;
    public static final int AOZAKI_STYLES = 3;
    private static final WorkshopBlueprint[][] AOZAKI_GRADES = {
            numbered(office(), officeUpper(), officeTop(), officeCellar()),
            numbered(basement(), basementVault(), basementCell(), basementHall()),
            numbered(puppetHall(), puppetAnnex(), puppetWing(), puppetLoft())};

    /**
     * Keyed by BlockPos.asLong of the local coordinates, which enforces one slot per cell.
     */
    private final Map<Long, Slot> slots = new LinkedHashMap<>();
    /** Horizontal half size of the interior box around the core. */
    private int interiorHalf;
    /**
     * How far above the core the interior box reaches. The box's upper face is exclusive, so the
     * top cell inside lies interiorHeight - 1 above the core.
     */
    private int interiorHeight;
    /** How far below the core the interior box reaches. */
    private int interiorDepth;
    /** The grade this shell belongs to within its series. */
    private int grade;
    /** The series of shells this one belongs to, indexed by grade. */
    private WorkshopBlueprint[] series;

    /**
     * Entry i of the result holds grade i and entry 0 stays null, so a grade indexes the array
     * directly. Example: numbered(a, b, c, d) gives [null, a, b, c, d] with b.grade == 2. Every
     * lookup clamps the grade to at least 1, so the null entry is never returned. Each shell also
     * receives the whole array as its series, which overridden() scans for higher grades.
     */
    private static WorkshopBlueprint[] numbered(WorkshopBlueprint... shells) {
        WorkshopBlueprint[] grades = new WorkshopBlueprint[shells.length + 1];
        for (int i = 0; i < shells.length; i++) {
            grades[i + 1] = shells[i];
            shells[i].grade = i + 1;
            shells[i].series = grades;
        }
        return grades;
    }

    private WorkshopBlueprint() {
    }

    private void put(int x, int y, int z, Part part) {
        put(x, y, z, part, null);
    }

    /**
     * Each cell holds at most one slot. A later put at the same coordinates replaces the earlier
     * part and facing, while the LinkedHashMap keeps the cell at its first insertion position. The
     * builders depend on this: broad fills such as HOLLOW or FLOOR go down first, and stairs,
     * doors and fittings are laid over them.
     */
    private void put(int x, int y, int z, Part part, @Nullable Direction facing) {
        slots.put(BlockPos.asLong(x, y, z), new Slot(x, y, z, part, facing));
    }

    /** Grade one of the common series: a walled room with a door and windows under a flat roof. */
    private static WorkshopBlueprint factory() {
        WorkshopBlueprint bp = new WorkshopBlueprint();
        int half = 5;
        int height = 5;
        for (int x = -half; x <= half; x++) {
            for (int z = -half; z <= half; z++) {
                bp.put(x, -1, z, Part.FLOOR);
                bp.put(x, height, z, Part.ROOF);
                boolean edgeX = Math.abs(x) == half;
                boolean edgeZ = Math.abs(z) == half;
                // Only the four edge rows get walls; the interior keeps no slots between floor and
                // roof.
                if (!edgeX && !edgeZ) continue;
                for (int y = 0; y < height; y++) {
                    Part part;
                    // Corners become pillars before the door or window checks are made.
                    if (edgeX && edgeZ) part = Part.PILLAR;
                    else if (z == -half && x == 0 && y <= 1) part = Part.DOOR;
                    else {
                        // along runs along the current wall. Windows therefore sit two cells
                        // either side of each wall's centre, at heights 2 and 3.
                        int along = Math.abs(z) == half ? x : z;
                        part = (along == -2 || along == 2) && (y == 2 || y == 3) ? Part.WINDOW : Part.WALL;
                    }
                    bp.put(x, y, z, part);
                }
            }
        }
        // interiorDepth stays 0, so the interior box starts at the core's own level; keep() and
        // curtain() leave it at 0 too.
        bp.interiorHalf = half - 1;
        bp.interiorHeight = height;
        return bp;
    }

    /**
     * CELLAR_HEIGHT is also the cellar's roof level. MANSION_FLOOR is derived from it, and the
     * residence stair starts from that roof at y 8.
     */
    public static final int CELLAR_HEIGHT = 8;

    public static final int RESIDENCE_FLOOR = 12;

    public static final int VAULT_CEILING = -4;
    public static final int VAULT_FLOOR = -15;
    public static final int VAULT_HALF = 11;

    public static final int HALL_CEILING = -20;
    public static final int HALL_FLOOR = -35;
    public static final int HALL_HALF = 15;
    public static final int HALL_COLUMN = 8;

    /** Matou grade one: a walled cellar with wall niches and a stair up through the roof. */
    private static WorkshopBlueprint cellar() {
        WorkshopBlueprint bp = new WorkshopBlueprint();
        int half = 7;
        int height = CELLAR_HEIGHT;

        // Walls and a flat roof; the back wall (z == half) has no niches.
        for (int x = -half; x <= half; x++) {
            // The roof layer at y 8 is written for every cell, the interior included.
            for (int z = -half; z <= half; z++) {
                bp.put(x, height, z, Part.WALL);

                boolean edgeX = Math.abs(x) == half;
                boolean edgeZ = Math.abs(z) == half;
                if (!edgeX && !edgeZ) continue;
                int along = edgeZ ? x : z;
                boolean back = z == half;
                for (int y = 0; y < height; y++) {
                    if (edgeX && edgeZ) bp.put(x, y, z, Part.PILLAR);
                    else {
                        // Niches sit at even positions with |along| up to 6, at heights 1, 3 and
                        // 5. On the west wall, for example, that is z -6, -4, ..., 6.
                        boolean niche = !back && Math.floorMod(along, 2) == 0 && Math.abs(along) <= half - 1
                                && (y == 1 || y == 3 || y == 5);
                        if (niche) {
                            // An open niche, backed by a wall block one step further out.
                            bp.put(x, y, z, Part.DOOR);
                            // The backing cell lies one step further out on the axis the wall
                            // faces. Example: the niche at (-7, 3, 2) is backed by (-8, 3, 2).
                            int hx = x + Integer.signum(x) * (edgeX ? 1 : 0);
                            int hz = z + Integer.signum(z) * (edgeZ ? 1 : 0);
                            bp.put(hx, y, hz, Part.WALL);
                        } else bp.put(x, y, z, Part.WALL);
                    }
                }
            }
        }

        // The stair, rising westward along the back wall to the roof.
        for (int k = 0; k < height; k++) {
            // Eight steps run from x 6 down to -1 at heights 0..7, two cells wide at z 5 and 6.
            // The roof opening at y 8 covers the last three steps, x 1, 0 and -1.
            int x = 6 - k;
            for (int z = half - 2; z <= half - 1; z++) {
                bp.put(x, k, z, Part.STAIR, Direction.WEST);
                // Solid fill beneath each step.
                for (int y = 0; y < k; y++) bp.put(x, y, z, Part.WALL);
                // An opening in the roof above the top steps.
                if (k >= height - 3) bp.put(x, height, z, Part.DOOR);
            }
        }

        // This runs after the stair, so niches whose inside cell the stair or its fill occupies
        // are walled again.
        fillHiddenNiches(bp, half, 0, height - 1);

        bp.interiorHalf = half - 1;
        bp.interiorHeight = height;
        bp.interiorDepth = 3;
        return bp;
    }

    /** Matou grade two: a two-storey house with partitions and a pitched roof above the cellar. */
    private static WorkshopBlueprint residence() {
        WorkshopBlueprint bp = new WorkshopBlueprint();
        int hx = 11;
        int hz = 8;
        int base = RESIDENCE_FLOOR;
        // With base 12, upper is 17 and top is 21. The ground floor lies four above the cellar
        // roof at y 8.
        int upper = base + 5;
        int top = base + 9;

        // Floors, outer walls, front door and windows.
        for (int x = -hx; x <= hx; x++) {
            for (int z = -hz; z <= hz; z++) {
                bp.put(x, base, z, Part.FLOOR);
                boolean edgeX = Math.abs(x) == hx;
                boolean edgeZ = Math.abs(z) == hz;
                // The upper floor is left open above the stair to the upper storey.
                boolean stairwell = x >= 5 && x <= 8 && (z == hz - 3 || z == hz - 2);
                if (!edgeX && !edgeZ) {
                    if (!stairwell) bp.put(x, upper, z, Part.FLOOR);
                    bp.put(x, top + 1, z, Part.FLOOR);
                    continue;
                }
                int along = edgeZ ? x : z;
                for (int y = base + 1; y <= top; y++) {
                    Part part;
                    // The door is three wide and three high. Windows fall where along is 2 mod 4
                    // (-10, -6, -2, 2, 6, 10), two blocks high on each storey.
                    if (edgeX && edgeZ) part = Part.PILLAR;
                    else if (z == -hz && Math.abs(x) <= 1 && y <= base + 3) part = Part.DOOR;
                    else if (Math.floorMod(along, 4) == 2 && (y == base + 2 || y == base + 3
                            || y == upper + 2 || y == upper + 3)) part = Part.WINDOW;
                    else part = Part.WALL;
                    bp.put(x, y, z, part);
                }
            }
        }

        // Partition walls with doorways on both storeys.
        for (int floor : new int[]{base, upper}) {
            // Each storey gets a wall across z 3 with a three-wide doorway, walls at x ±3 from z
            // -7 to 2 with doorways at z -5 and 0, and short walls along z -3 for |x| 4..10. Only
            // the lower two rows are doorway.
            for (int y = floor + 1; y < floor + 5; y++) {
                boolean doorway = y <= floor + 2;
                for (int x = -hx + 1; x < hx; x++) bp.put(x, y, 3, doorway && Math.abs(x) <= 1 ? Part.DOOR : Part.WALL);
                for (int sx : new int[]{-3, 3}) {
                    for (int zw = -hz + 1; zw < 3; zw++) {
                        bp.put(sx, y, zw, doorway && (zw == -5 || zw == 0) ? Part.DOOR : Part.WALL);
                    }
                }
                for (int x = 4; x < hx; x++) {
                    bp.put(x, y, -3, Part.WALL);
                    bp.put(-x, y, -3, Part.WALL);
                }
            }
        }

        // The stair up from the cellar roof to the ground floor.
        for (int k = 0; k <= base - CELLAR_HEIGHT; k++) {
            // Five steps run from x -2 to -6 at heights 8..12, continuing the cellar stair, whose
            // top step is at x -1, y 7. The first step replaces a cellar roof cell, so that
            // grade-one slot counts as overridden.
            int x = -2 - k;
            int y = CELLAR_HEIGHT + k;
            for (int z = hz - 3; z <= hz - 2; z++) {
                bp.put(x, y, z, Part.STAIR, Direction.WEST);
                bp.put(x, y + 1, z, Part.DOOR);
                bp.put(x, y + 2, z, Part.DOOR);
                // Headroom, but never above the ground floor.
                if (y + 3 <= base) bp.put(x, y + 3, z, Part.DOOR);
            }
        }
        // The stair from the ground floor to the upper storey.
        for (int k = 0; k <= upper - base - 1; k++) {
            // Five steps run from x 4 to 8 at heights 13..17; the top step lands in the stairwell
            // left open in the upper floor.
            int x = 4 + k;
            int y = base + 1 + k;
            for (int z = hz - 3; z <= hz - 2; z++) {
                bp.put(x, y, z, Part.STAIR, Direction.EAST);
                for (int under = base + 1; under < y; under++) bp.put(x, under, z, Part.WALL);
            }
        }

        // The roof: five tiers narrowing to a ridge, with gable walls east and west.
        for (int k = 0; k <= 4; k++) {
            // The tiers stand at y 22..26 with rz from 8 down to 4. Only the top tier fills
            // between the slopes, closing z -3..3, and the gable walls stop below it.
            int y = top + 1 + k;
            int rz = hz - k;
            for (int x = -hx; x <= hx; x++) {
                bp.put(x, y, rz, Part.ROOF);
                bp.put(x, y, -rz, Part.ROOF);
                if (k == 4) for (int z = -rz + 1; z < rz; z++) bp.put(x, y, z, Part.ROOF);
            }
            if (k < 4) for (int z = -rz + 1; z < rz; z++) {
                bp.put(-hx, y, z, Part.WALL);
                bp.put(hx, y, z, Part.WALL);
            }
        }

        bp.interiorHalf = hx - 1;
        bp.interiorHeight = top + 5;
        bp.interiorDepth = 3;
        return bp;
    }

    /** Ceiling height of a vaulted basement at a given distance from the centre line. */
    private static int vaultCeiling(int ax, int half) {
        // The ceiling rises one block per step in from the side wall, starting at 3, capped at 5
        // for vaults with half up to 3 and at 6 otherwise. Example for half 5: ax 5 gives 3, ax 4
        // gives 4, ax 3 gives 5, and ax 2 or less gives 6.
        int fromWall = half - ax;
        return Math.min(3 + fromWall, half <= 3 ? 5 : 6);
    }

    /** A vaulted basement room below the core. */
    private void basement(int half, int halfZ) {
        // The walls stand one cell outside the half sizes. ax is capped at half, so the side-wall
        // columns take the ceiling height at the wall, 3, and meet the edge of the vault.
        for (int x = -half - 1; x <= half + 1; x++) {
            for (int z = -halfZ - 1; z <= halfZ + 1; z++) {
                int ax = Math.min(Math.abs(x), half);
                int ceil = vaultCeiling(ax, half);
                boolean side = Math.abs(x) == half + 1;
                boolean end = Math.abs(z) == halfZ + 1;
                if (!side && !end) {
                    put(x, -1, z, Part.FLOOR);
                    put(x, ceil, z, Part.WALL);
                } else {
                    // Side walls stop at the vault's springing, end walls rise to the ceiling.
                    int topY = side ? 3 : ceil;
                    for (int y = 0; y <= topY; y++) put(x, y, z, side && end ? Part.PILLAR : Part.WALL);
                }
            }
        }
    }

    /** The stair from the basement up to the house floor. */
    private void basementStair() {
        // Eight steps run along z -3..4 at x 1..2 up to height 7, the mansion floor, where the top
        // step replaces a floor slot. Headroom is capped at 9, two above that floor.
        for (int k = 0; k <= 7; k++) {
            int z = -3 + k;
            for (int x = 1; x <= 2; x++) {
                for (int y = 0; y < k; y++) put(x, y, z, Part.WALL);
                put(x, k, z, Part.STAIR, Direction.SOUTH);
                // Headroom above each step.
                for (int y = k + 1; y <= k + 3; y++) if (y <= 9) put(x, y, z, Part.DOOR);
            }
        }
    }

    public static final int MANSION_FLOOR = CELLAR_HEIGHT - 1;
    public static final int MANSION_HX = 13;
    public static final int MANSION_HZ = 8;
    public static final int MANSION_WALL_TOP = 12;
    public static final int MANSION_CEILING = 13;
    public static final int MANSION_HIGHEST = 23;
    public static final int UPPER_FLOOR = MANSION_CEILING;
    public static final int UPPER_WALL_TOP = 18;
    public static final int UPPER_CEILING = 19;
    public static final int UPPER_HIGHEST = 29;
    public static final int SHAFT_DEPTH = 32;
    public static final int SHAFT_X = 0;
    public static final int SHAFT_Z = -6;

    /** Tohsaka grade one: a house over a small basement, with a front porch, fireplaces and a hipped roof. */
    private static WorkshopBlueprint mansion() {
        WorkshopBlueprint bp = new WorkshopBlueprint();
        int hx = MANSION_HX;
        int hz = MANSION_HZ;
        int base = MANSION_FLOOR;
        int wallTop = MANSION_WALL_TOP;
        int ceiling = MANSION_CEILING;

        // The small basement goes in first. Its highest ceiling, 5, lies below the house floor at
        // 7.
        bp.basement(3, 4);

        for (int x = -hx; x <= hx; x++) {
            for (int z = -hz; z <= hz; z++) {
                bp.put(x, base, z, Part.FLOOR);
                boolean edgeX = Math.abs(x) == hx;
                boolean edgeZ = Math.abs(z) == hz;
                if (!edgeX && !edgeZ) {
                    bp.put(x, ceiling, z, Part.FLOOR);
                    continue;
                }
                int along = edgeZ ? x : z;
                for (int y = base + 1; y <= wallTop; y++) {
                    Part part;
                    if (edgeX && edgeZ) part = Part.PILLAR;
                    else if (z == -hz && Math.abs(x) <= 1 && y <= base + 3) part = Part.DOOR;
                    else part = Math.floorMod(along, 4) == 2 && (y == base + 2 || y == base + 3)
                            ? Part.WINDOW : Part.WALL;
                    bp.put(x, y, z, part);
                }
            }
        }

        // Inner walls: two cross walls with doorways, and a wall splitting each side wing.
        for (int y = base + 1; y <= wallTop; y++) {
            boolean doorway = y <= base + 2;
            for (int sx : new int[]{-4, 4}) {
                for (int z = -hz + 1; z < hz; z++) {
                    bp.put(sx, y, z, doorway && (z == -4 || z == 4) ? Part.DOOR : Part.WALL);
                }
                for (int x = 5; x < hx; x++) {
                    bp.put(Integer.signum(sx) * x, y, 0, Part.WALL);
                }
            }
        }

        // Two enclosed bays in front of the house, open to the rooms behind them.
        for (int sx : new int[]{-1, 1}) {
            // The bays occupy |x| 5..9 and z -10..-9, with walls from y 8 to 11. The house wall at
            // z -8 is opened over |x| 6..8 up to y 11, joining each bay to the room behind it.
            for (int ax = 5; ax <= 9; ax++) {
                int x = sx * ax;
                for (int z = -hz - 2; z <= -hz - 1; z++) {
                    bp.put(x, base, z, Part.FLOOR);
                    bp.put(x, wallTop, z, Part.ROOF);
                    boolean sideWall = ax == 5 || ax == 9;
                    boolean outer = z == -hz - 2;
                    for (int y = base + 1; y < wallTop; y++) {
                        if (sideWall || outer) {
                            boolean corner = sideWall && outer;
                            boolean glass = y == base + 2 || y == base + 3;
                            Part part = corner ? Part.PILLAR : glass ? Part.WINDOW : Part.WALL;
                            bp.put(x, y, z, part);
                        }
                    }
                }
                if (ax >= 6 && ax <= 8)
                    for (int y = base + 1; y < wallTop; y++) bp.put(x, y, -hz, Part.DOOR);
            }
        }

        // A hipped roof: rings narrowing upward.
        for (int k = 0; k <= hz; k++) {
            // Rings from y 13 to 21 shrink by one on both axes per level. The last ring, at k 8,
            // has rz 0 and forms a ridge from x -5 to 5.
            int y = ceiling + k;
            int rx = hx - k;
            int rz = hz - k;
            for (int x = -rx; x <= rx; x++) {
                bp.put(x, y, rz, Part.ROOF); bp.put(x, y, -rz, Part.ROOF);
            }
            for (int z = -rz; z <= rz; z++) {
                bp.put(rx, y, z, Part.ROOF); bp.put(-rx, y, z, Part.ROOF);
            }
        }

        // A fireplace at each end wall with its chimney.
        for (int sx : new int[]{-1, 1}) {
            // The fireplaces stand at x ±12 against the end walls, facing into the room; the
            // chimney rises from 9 to 23 above each one.
            int x = sx * (hx - 1);
            bp.put(x, base + 1, 3, Part.FIREPLACE, sx > 0 ? Direction.WEST : Direction.EAST);
            for (int y = base + 2; y <= MANSION_HIGHEST; y++) bp.put(x, y, 3, Part.CHIMNEY);
        }

        bp.basementStair();

        bp.interiorHalf = hx - 1;
        bp.interiorHeight = MANSION_HIGHEST;
        bp.interiorDepth = 1;
        return bp;
    }

    /** Tohsaka grade two: the basement enlarged. */
    private static WorkshopBlueprint basementWorkshop() {
        WorkshopBlueprint bp = new WorkshopBlueprint();
        int half = 5;
        int halfZ = 7;

        // Anything of the mansion inside the new vault is cleared...
        for (Slot slot : mansion().slots.values()) {
            // A freshly built mansion() supplies the slots to clear. Every cell of it inside the
            // new vault, below that vault's ceiling, becomes HOLLOW, including the old basement
            // walls at x ±4 and z ±5 and the lower part of the old stair.
            int ax = Math.abs(slot.x());
            if (ax <= half && Math.abs(slot.z()) <= halfZ && slot.y() >= 0
                    && slot.y() < vaultCeiling(ax, half)) {
                bp.put(slot.x(), slot.y(), slot.z(), Part.HOLLOW);
            }
        }
        // ...then the larger basement and its stair are laid over it.
        bp.basement(half, halfZ);
        // The new basement and stair are laid after the HOLLOW pass, so they replace it wherever
        // the two coincide.
        bp.basementStair();

        // 12 is MANSION_HX - 1, so the interior covers the whole house.
        bp.interiorHalf = 12;
        bp.interiorHeight = MANSION_HIGHEST;
        bp.interiorDepth = 1;
        return bp;
    }

    /** Tohsaka grade three: an upper storey replacing the mansion's roof. */
    private static WorkshopBlueprint upperStory() {
        WorkshopBlueprint bp = new WorkshopBlueprint();
        int hx = MANSION_HX;
        int hz = MANSION_HZ;
        int base = UPPER_FLOOR;
        int wallTop = UPPER_WALL_TOP;
        int ceiling = UPPER_CEILING;

        // The mansion's roof and everything above its ceiling is cleared first.
        for (Slot slot : mansion().slots.values()) {
            // Cells at y 13 and above become HOLLOW: the mansion's ceiling floor, its roof, and
            // the chimney above it. The new storey laid afterwards replaces them where it
            // coincides.
            if (slot.y() >= UPPER_FLOOR) bp.put(slot.x(), slot.y(), slot.z(), Part.HOLLOW);
        }

        for (int x = -hx; x <= hx; x++) {
            for (int z = -hz; z <= hz; z++) {
                bp.put(x, base, z, Part.FLOOR);
                boolean edgeX = Math.abs(x) == hx;
                boolean edgeZ = Math.abs(z) == hz;
                if (!edgeX && !edgeZ) { bp.put(x, ceiling, z, Part.FLOOR); continue; }
                int along = edgeZ ? x : z;
                for (int y = base + 1; y <= wallTop; y++) {
                    Part part;
                    if (edgeX && edgeZ) part = Part.PILLAR;
                    else part = Math.floorMod(along, 4) == 2 && (y == base + 2 || y == base + 3)
                            ? Part.WINDOW : Part.WALL;
                    bp.put(x, y, z, part);
                }
            }
        }

        for (int y = base + 1; y <= wallTop; y++) {
            boolean doorway = y <= base + 2;
            for (int sx : new int[]{-4, 4}) {
                for (int z = -hz + 1; z < hz; z++) bp.put(sx, y, z, doorway && (z == -4 || z == 4) ? Part.DOOR : Part.WALL);
                for (int x = 5; x < hx; x++) bp.put(Integer.signum(sx) * x, y, 0, Part.WALL);
            }
        }

        // A hipped roof over the new storey.
        for (int k = 0; k <= hz; k++) {
            // The roof spans y 19..27, and its last ring forms a ridge at y 27.
            int y = ceiling + k;
            int rx = hx - k;
            int rz = hz - k;
            for (int x = -rx; x <= rx; x++) { bp.put(x, y, rz, Part.ROOF); bp.put(x, y, -rz, Part.ROOF); }
            for (int z = -rz; z <= rz; z++) { bp.put(rx, y, z, Part.ROOF); bp.put(-rx, y, z, Part.ROOF); }
        }

        // The chimneys carried up through the new storey and roof.
        for (int sx : new int[]{-1, 1}) {
            // The chimneys stand at x ±12, z 3 and rise from 13 to 29.
            for (int y = UPPER_FLOOR; y <= UPPER_HIGHEST; y++) bp.put(sx * (hx - 1), y, 3, Part.CHIMNEY);
        }

        // The stair from the ground floor up to the new storey.
        for (int k = 0; k <= base - 7 - 1; k++) {
            // Six steps run at heights 8..13 along z -2..3 at x -3..-2. The fill starts at 8, just
            // above the house floor at 7, and the top step lands in the new floor at 13.
            int y = 8 + k;
            int z = -2 + k;
            for (int x = -3; x <= -2; x++) {
                bp.put(x, y, z, Part.STAIR, Direction.SOUTH);
                for (int under = 8; under < y; under++) {
                    bp.put(x, under, z, Part.WALL);
                }
                // Headroom, cut through the upper floor but not above it.
                for (int up = y + 1; up <= y + 3; up++) {
                    if (up <= base) bp.put(x, up, z, Part.DOOR);
                }
            }
        }

        bp.interiorHalf = hx - 1;
        bp.interiorHeight = UPPER_HIGHEST;
        bp.interiorDepth = 1;
        return bp;
    }

    /** The Tohsaka basement's box around the core. */
    public static AABB tohsakaBasement(BlockPos core) {
        // This covers cells -5..5 in x, 0..5 up and -7..7 in z from the core, in world axes. That
        // is the inside of basementWorkshop()'s vault below its highest ceiling of 6.
        return new AABB(core.getX() - 5, core.getY(), core.getZ() - 7, core.getX() + 6, core.getY() + 6, core.getZ() + 8);
    }

    /** Tohsaka grade four: a column of jewel aggregate sunk below the house. */
    private static WorkshopBlueprint telluricShaft() {
        WorkshopBlueprint bp = new WorkshopBlueprint();
        // This is 32 AGGREGATE cells from y -1 to -32 at (0, -6). interiorDepth matches, so the
        // interior box reaches the bottom of the shaft.
        for (int y = -1; y >= -SHAFT_DEPTH; y--) {
            bp.put(SHAFT_X, y, SHAFT_Z, Part.AGGREGATE);
        }
        bp.interiorHalf = 12;
        bp.interiorHeight = UPPER_HIGHEST;
        bp.interiorDepth = SHAFT_DEPTH;
        return bp;
    }

    public static final int LAB_HX = 8;
    public static final int LAB_HZ = 6;
    public static final int LAB_WALL = 5;
    public static final int LAB_HIGHEST = 14;

    /** Paracelsus grade one: a walled laboratory with a hipped roof and a fireplace at the back wall. */
    private static WorkshopBlueprint laboratory() {
        WorkshopBlueprint bp = new WorkshopBlueprint();
        int hx = LAB_HX;
        int hz = LAB_HZ;

        for (int x = -hx; x <= hx; x++) {
            for (int z = -hz; z <= hz; z++) {
                bp.put(x, -1, z, Part.FLOOR);
                boolean edgeX = Math.abs(x) == hx;
                boolean edgeZ = Math.abs(z) == hz;
                if (!edgeX && !edgeZ) continue;
                int along = edgeZ ? x : z;
                for (int y = 0; y < LAB_WALL; y++) {
                    Part part;
                    if (edgeX && edgeZ) part = Part.PILLAR;
                    else if (z == -hz && x == 0 && y <= 1) part = Part.DOOR;
                    else part = Math.floorMod(along, 4) == 2 && (y == 2 || y == 3) ? Part.WINDOW : Part.WALL;
                    bp.put(x, y, z, part);
                }
            }
        }

        // A hipped roof: rings narrowing upward from the wall top.
        for (int k = 0; k <= hz; k++) {
            // The roof spans y 5..11, and its last ring, at rz 0, is a ridge from x -2 to 2.
            int y = LAB_WALL + k;
            int rx = hx - k;
            int rz = hz - k;
            for (int x = -rx; x <= rx; x++) { bp.put(x, y, rz, Part.ROOF); bp.put(x, y, -rz, Part.ROOF); }
            for (int z = -rz; z <= rz; z++) { bp.put(rx, y, z, Part.ROOF); bp.put(-rx, y, z, Part.ROOF); }
        }

        // The fireplace against the back wall, its chimney rising through the roof.
        bp.put(0, 0, hz - 1, Part.FIREPLACE, Direction.NORTH);
        // The fireplace sits at (0, 0, 5), facing north into the room, and the chimney rises from
        // 1 to 14 above it.
        for (int y = 1; y <= LAB_HIGHEST; y++) bp.put(0, y, hz - 1, Part.CHIMNEY);

        bp.interiorHalf = hx - 1;
        bp.interiorHeight = LAB_HIGHEST;
        bp.interiorDepth = 1;
        return bp;
    }

    public static final int LAB_SHAFT_DEPTH = 24;
    public static final int LAB_SHAFT_X = 0;
    public static final int LAB_SHAFT_Z = -3;

    public static final int ATELIER_HX = 5;
    public static final int ATELIER_HZ = 4;
    public static final int ATELIER_WALL = 4;
    public static final int BASEMENT_HALF = 4;

    /** A rectangular ring of walls, optionally with a centred door on the z0 side and windows every third block. */
    private void walls(int x0, int x1, int z0, int z1, int y0, int y1, Part wall, Part corner, boolean door, boolean windows) {
        // along is the absolute coordinate, not an offset from x0 or z0, so windows fall where x
        // or z is a multiple of three. The door column (x0 + x1) / 2 truncates toward zero: -5..5
        // gives 0, and 4..12 gives 8.
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                boolean edgeX = x == x0 || x == x1;
                boolean edgeZ = z == z0 || z == z1;
                if (!edgeX && !edgeZ) continue;
                int along = edgeZ ? x : z;
                for (int y = y0; y <= y1; y++) {
                    Part part;
                    if (edgeX && edgeZ) part = corner;
                    else if (door && z == z0 && x == (x0 + x1) / 2 && y - y0 <= 1) part = Part.DOOR;
                    else if (windows && Math.floorMod(along, 3) == 0 && (y - y0 == 1 || y - y0 == 2)) part = Part.WINDOW;
                    else part = wall;
                    put(x, y, z, part);
                }
            }
        }
    }

    private void slab(int x0, int x1, int z0, int z1, int y, Part part) {
        // Both ranges are inclusive, and the slab is one layer at height y.
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) put(x, y, z, part);
    }

    private static WorkshopBlueprint office() {
        WorkshopBlueprint bp = new WorkshopBlueprint();
        int hx = ATELIER_HX;
        int hz = ATELIER_HZ;
        bp.slab(-hx, hx, -hz, hz, -1, Part.FLOOR);
        bp.walls(-hx, hx, -hz, hz, 0, 3, Part.WALL, Part.PILLAR, true, true);
        bp.slab(-hx, hx, -hz, hz, ATELIER_WALL, Part.ROOF);
        bp.interiorHalf = hx - 1;
        bp.interiorHeight = 4;
        bp.interiorDepth = 1;
        return bp;
    }

    /** A second storey on the office, reached by a stair through the office roof. */
    private static WorkshopBlueprint officeUpper() {
        WorkshopBlueprint bp = new WorkshopBlueprint();
        int hx = ATELIER_HX;
        int hz = ATELIER_HZ;
        int base = 5;
        bp.walls(-hx, hx, -hz, hz, base, base + 4 - 1, Part.WALL, Part.PILLAR, false, true);
        bp.slab(-hx, hx, -hz, hz, base + 4, Part.ROOF);
        // Five steps run along z 3 from (-3, 0) up to (1, 4). The top step and the DOOR cells at y
        // 4 over x -3..0 open the office roof, whose slots there then count as overridden.
        for (int i = 0; i <= 4; i++) bp.put(-3 + i, i, hz - 1, Part.STAIR, Direction.EAST);
        for (int x = -3; x <= 0; x++) bp.put(x, 4, hz - 1, Part.DOOR);
        // This is hx rather than hx - 1, so the box includes the wall columns.
        bp.interiorHalf = hx;
        bp.interiorHeight = base + 4;
        bp.interiorDepth = 1;
        return bp;
    }

    private static WorkshopBlueprint basement() {
        WorkshopBlueprint bp = new WorkshopBlueprint();
        int h = BASEMENT_HALF;
        int x = -h + 1;
        bp.slab(-h, h, -h, h, -1, Part.FLOOR);
        bp.walls(-h, h, -h, h, 0, 3, Part.WALL, Part.PILLAR, false, false);
        bp.slab(-h, h, -h, h, 4, Part.ROOF);
        // The stair rises northward along the west wall, opening through the roof.
        for (int i = 0; i <= 4; i++) {
            // The steps run along x -3 from z 3 up to z -1, at heights 0..4.
            bp.put(x, i, h - 1 - i, Part.STAIR, Direction.NORTH);
            // Headroom is cut only from the roof level 4 upward, since the room below is already
            // open.
            for (int y = i + 1; y <= i + 3; y++) if (y >= 4) {
                bp.put(x, y, h - 1 - i, Part.DOOR);
            }
        }
        // Two more cells at z -2, just past the top step at (-3, 4, -1), are cleared at heights 5
        // and 6.
        bp.put(x, 5, h - 2 - 4, Part.DOOR);
        bp.put(x, 6, h - 2 - 4, Part.DOOR);
        bp.interiorHalf = h - 1;
        bp.interiorHeight = 4;
        bp.interiorDepth = 1;
        return bp;
    }

    /** A second room south of the basement, joined by a doorway. */
    private static WorkshopBlueprint basementVault() {
        WorkshopBlueprint bp = new WorkshopBlueprint();
        int h = BASEMENT_HALF;
        int z0 = h;
        // z1 is 12, so the room spans z 4..12 and shares the wall row z 4 with the basement. The
        // wall ring redefines those shared wall cells, which then count as overridden in grade
        // one.
        int z1 = h + 2 * h;
        bp.slab(-h + 1, h - 1, z0 + 1, z1 - 1, -1, Part.FLOOR);
        bp.walls(-h, h, z0, z1, 0, 3, Part.WALL, Part.PILLAR, false, false);
        // The roof starts at z0 + 1, so this grade adds no roof slot on the shared row, whose roof
        // stays with the basement.
        bp.slab(-h, h, z0 + 1, z1, 4, Part.ROOF);
        bp.put(0, 0, z0, Part.DOOR);
        bp.put(0, 1, z0, Part.DOOR);
        // 11 is chosen so the square interior box reaches the far end of the added room.
        bp.interiorHalf = z1 - 1;
        bp.interiorHeight = 4;
        bp.interiorDepth = 1;
        return bp;
    }

    /** A timber hall with a gabled roof. */
    private static WorkshopBlueprint puppetHall() {
        WorkshopBlueprint bp = new WorkshopBlueprint();
        int hx = ATELIER_HX;
        int hz = ATELIER_HZ;
        bp.slab(-hx, hx, -hz, hz, -1, Part.FLOOR);
        bp.walls(-hx, hx, -hz, hz, 0, 3, Part.TIMBER, Part.TIMBER, true, true);
        // The roof runs over six levels, y 4..9. At the top level both slopes fall on x 0, forming
        // the ridge, and the gable rows at z ±4 fill the space between them.
        for (int k = 0; k <= hx; k++) {
            int y = ATELIER_WALL + k;
            // Roof slopes on both sides, and the gable ends filled in with timber.
            for (int z = -hz; z <= hz; z++) { bp.put(hx - k, y, z, Part.ROOF); bp.put(-(hx - k), y, z, Part.ROOF); }
            for (int x = -(hx - k) + 1; x <= hx - k - 1; x++) {
                bp.put(x, y, -hz, Part.TIMBER);
                bp.put(x, y, hz, Part.TIMBER);
            }
        }
        bp.interiorHalf = hx - 1;
        bp.interiorHeight = 4 + hx;
        bp.interiorDepth = 1;
        return bp;
    }

    /** A timber annex east of the hall, joined by a doorway. */
    private static WorkshopBlueprint puppetAnnex() {
        WorkshopBlueprint bp = new WorkshopBlueprint();
        int hx = ATELIER_HX;
        int hz = ATELIER_HZ;
        // x1 is 12, and the annex shares the hall's wall column x 5; its roof starts at x 6.
        int x1 = hx + 7;
        bp.slab(hx + 1, x1 - 1, -hz + 1, hz - 1, -1, Part.FLOOR);
        bp.walls(hx, x1, -hz, hz, 0, 3, Part.TIMBER, Part.TIMBER, false, true);
        bp.slab(hx + 1, x1, -hz, hz, 4, Part.ROOF);
        bp.put(hx, 0, 0, Part.DOOR); bp.put(hx, 1, 0, Part.DOOR);
        bp.interiorHalf = x1 - 1;
        bp.interiorHeight = 4 + hx;
        bp.interiorDepth = 1;
        return bp;
    }

    /** A third storey on the office, reached by a stair through the second storey's roof. */
    private static WorkshopBlueprint officeTop() {
        WorkshopBlueprint bp = new WorkshopBlueprint();
        int hx = ATELIER_HX;
        int hz = ATELIER_HZ;
        int floor2 = 5;
        int base = 10;
        bp.walls(-hx, hx, -hz, hz, base, base + 4 - 1, Part.WALL, Part.PILLAR, false, true);
        bp.slab(-hx, hx, -hz, hz, base + 4, Part.ROOF);
        // Five steps run from the second-storey floor at y 5 to y 9 along z -3, from x 3 down to
        // -1. The DOOR cells at y 9 over x 0..3 open officeUpper()'s roof.
        for (int i = 0; i <= 4; i++) bp.put(3 - i, floor2 + i, -hz + 1, Part.STAIR, Direction.WEST);
        for (int x = 0; x <= 3; x++) bp.put(x, floor2 + 4, -hz + 1, Part.DOOR);
        bp.interiorHalf = hx;
        bp.interiorHeight = base + 4;
        bp.interiorDepth = 1;
        return bp;
    }

    /** A cellar under the office, reached by a stair down through the office floor. */
    private static WorkshopBlueprint officeCellar() {
        WorkshopBlueprint bp = new WorkshopBlueprint();
        int hx = ATELIER_HX;
        int hz = ATELIER_HZ;
        int top = -2;
        int bottom = -5;
        bp.slab(-hx, hx, -hz, hz, bottom - 1, Part.FLOOR);
        bp.walls(-hx, hx, -hz, hz, bottom, top, Part.WALL, Part.PILLAR, false, false);
        // Five steps run down from (2, -1) to (-2, -5) along z 3. Headroom reaches only up to y
        // -1, opening the office floor above the upper steps.
        for (int i = 0; i <= 4; i++) {
            int x = 2 - i;
            int y = -1 - i;
            bp.put(x, y, hz - 1, Part.STAIR, Direction.EAST);
            for (int up = 1; up <= 3; up++) if (y + up <= -1) bp.put(x, y + up, hz - 1, Part.DOOR);
        }
        bp.interiorHalf = hx;
        bp.interiorHeight = 14;
        // A depth of 6 reaches the floor slab at -6.
        bp.interiorDepth = 6;
        return bp;
    }

    /** A room east of the basement, joined by a doorway. */
    private static WorkshopBlueprint basementHall() {
        WorkshopBlueprint bp = new WorkshopBlueprint();
        int h = BASEMENT_HALF;
        int x0 = h;
        // x1 is 12, so the room spans x 4..12 and shares the wall column x 4 with the basement;
        // the roof skips that column.
        int x1 = 3 * h;
        bp.slab(x0 + 1, x1 - 1, -h + 1, h - 1, -1, Part.FLOOR);
        bp.walls(x0, x1, -h, h, 0, 3, Part.WALL, Part.PILLAR, false, false);
        bp.slab(x0 + 1, x1, -h, h, 4, Part.ROOF);
        bp.put(x0, 0, 0, Part.DOOR);
        bp.put(x0, 1, 0, Part.DOOR);
        bp.interiorHalf = x1 - 1;
        bp.interiorHeight = 4;
        bp.interiorDepth = 1;
        return bp;
    }

    /** A timber wing west of the hall, joined by a doorway. */
    private static WorkshopBlueprint puppetLoft() {
        WorkshopBlueprint bp = new WorkshopBlueprint();
        int hx = ATELIER_HX;
        int hz = ATELIER_HZ;
        int x1 = -(hx + 7);
        bp.slab(x1 + 1, -hx - 1, -hz + 1, hz - 1, -1, Part.FLOOR);
        bp.walls(x1, -hx, -hz, hz, 0, 3, Part.TIMBER, Part.TIMBER, false, true);
        bp.slab(x1, -hx - 1, -hz, hz, 4, Part.ROOF);
        bp.put(-hx, 0, 0, Part.DOOR); bp.put(-hx, 1, 0, Part.DOOR);
        // Both terms are 11, which carries the box out to the wing's far side.
        bp.interiorHalf = Math.max(hx + 7 - 1, hz + 8 - 1);
        bp.interiorHeight = 4 + hx;
        bp.interiorDepth = 1;
        return bp;
    }

    /** A room west of the basement, joined by a doorway. */
    private static WorkshopBlueprint basementCell() {
        WorkshopBlueprint bp = new WorkshopBlueprint();
        int h = BASEMENT_HALF;
        int x0 = -3 * h;
        int x1 = -h;
        bp.slab(x0 + 1, x1 - 1, -h + 1, h - 1, -1, Part.FLOOR);
        bp.walls(x0, x1, -h, h, 0, 3, Part.WALL, Part.PILLAR, false, false);
        // The roof stops at x1 - 1 to leave the shared wall column x -4 to the basement.
        bp.slab(x0, x1 - 1, -h, h, 4, Part.ROOF);
        bp.put(x1, 0, 0, Part.DOOR);
        bp.put(x1, 1, 0, Part.DOOR);
        bp.interiorHalf = -x0 - 1;
        bp.interiorHeight = 4;
        bp.interiorDepth = 1;
        return bp;
    }

    /** A timber wing south of the hall, joined by a doorway. */
    private static WorkshopBlueprint puppetWing() {
        WorkshopBlueprint bp = new WorkshopBlueprint();
        int hx = 4;
        int hz = ATELIER_HZ;
        // z1 is 12, and the wing shares the hall's wall row z 4.
        int z1 = hz + 8;
        bp.slab(-hx + 1, hx - 1, hz + 1, z1 - 1, -1, Part.FLOOR);
        bp.walls(-hx, hx, hz, z1, 0, 3, Part.TIMBER, Part.TIMBER, false, true);
        bp.slab(-hx, hx, hz + 1, z1, 4, Part.ROOF);
        bp.put(0, 0, hz, Part.DOOR);
        bp.put(0, 1, hz, Part.DOOR);
        bp.interiorHalf = z1 - 1;
        bp.interiorHeight = 4 + 5;
        bp.interiorDepth = 1;
        return bp;
    }

    /** Paracelsus grade two: a column of jewel aggregate sunk below the laboratory. */
    private static WorkshopBlueprint leylineShaft() {
        WorkshopBlueprint bp = new WorkshopBlueprint();
        for (int y = -1; y >= -LAB_SHAFT_DEPTH; y--) bp.put(LAB_SHAFT_X, y, LAB_SHAFT_Z, Part.AGGREGATE);
        bp.interiorHalf = LAB_HX - 1;
        bp.interiorHeight = LAB_HIGHEST;
        bp.interiorDepth = LAB_SHAFT_DEPTH;
        return bp;
    }

    /** Matou grade three: an underground vault with wall niches, a stair down, and a walled yard above ground. */
    private static WorkshopBlueprint vault() {
        WorkshopBlueprint bp = new WorkshopBlueprint();
        int half = VAULT_HALF;
        int ceil = VAULT_CEILING;
        int floorTop = VAULT_FLOOR;

        // Ceiling and walls with niches.
        for (int x = -half; x <= half; x++) {
            // The ceiling layer at y -4 is written for every cell, the interior included.
            for (int z = -half; z <= half; z++) {
                bp.put(x, ceil, z, Part.WALL);
                boolean edgeX = Math.abs(x) == half;
                boolean edgeZ = Math.abs(z) == half;
                if (!edgeX && !edgeZ) continue;
                int along = edgeZ ? x : z;
                for (int y = floorTop + 1; y < ceil; y++) {
                    if (edgeX && edgeZ) bp.put(x, y, z, Part.PILLAR);
                    else {
                        // Niches fall at even along within ±10 and at heights -13, -11, -9 and -7;
                        // the row under the ceiling, y -5, stays solid.
                        boolean niche = Math.floorMod(along, 2) == 0 && Math.abs(along) <= half - 1
                                && Math.floorMod(y - floorTop, 2) == 0 && y < ceil - 1;
                        if (niche) {
                            bp.put(x, y, z, Part.DOOR);
                            // Backed by a wall block one step further out.
                            int hx = x + Integer.signum(x) * (edgeX ? 1 : 0);
                            int hz = z + Integer.signum(z) * (edgeZ ? 1 : 0);
                            bp.put(hx, y, hz, Part.WALL);
                        } else bp.put(x, y, z, Part.WALL);
                    }
                }
            }
        }

        // The stair: down westward, a landing, then down eastward to the floor.
        int y = -1;
        // The first flight has eight steps, from (-2, -1) down to (-9, -8), along z 5..6. The loop
        // leaves x at -10 and y at -9 for the landing.
        int x = -2;
        while (x >= -9) {
            stepDown(bp, x, y, 5, 6, Direction.EAST, floorTop);
            x--;
            y--;
        }
        // The landing at x -10, over z 5..8, is solid up to y -9 and has three cells of headroom.
        for (int z = 5; z <= 8; z++) {
            for (int under = floorTop + 1; under <= y; under++) bp.put(-10, under, z, Part.WALL);
            for (int h = 1; h <= 3; h++) bp.put(-10, y + h, z, Part.DOOR);
        }
        y--;
        int x1 = -9;
        // The second flight has six steps, from (-9, -10) down to (-4, -15), along z 7..8, the
        // last one on floor level.
        for (; y >= floorTop; y--) {
            stepDown(bp, x1, y, 7, 8, Direction.WEST, floorTop);
            x1++;
        }

        // This runs after both flights. The landing stands right inside the west wall at x -11, so
        // niches there must be checked against it.
        fillHiddenNiches(bp, half, floorTop + 1, ceil - 1);

        // A low walled yard behind the house, with a gate at the back.
        int hz = 8;
        // ground is RESIDENCE_FLOOR. The yard walls run along x ±11 from z 9 and across z 21, two
        // blocks above ground.
        int gz = 21;
        int gx = 11;
        int ground = RESIDENCE_FLOOR;
        for (int x2 = -gx; x2 <= gx; x2++) {
            for (int z = hz + 1; z <= gz; z++) {
                boolean edge = Math.abs(x2) == gx || z == gz;
                if (!edge) continue;
                for (int dy = 1; dy <= 2; dy++) {
                    // && binds tighter than ||, so the back-row pillars (x a multiple of 4) and
                    // the side pillars (z - 8 a multiple of 4) are separate tests.
                    Part part = x2 == 0 && z == gz ? Part.DOOR
                            : Math.floorMod(x2, 4) == 0 && z == gz || Math.floorMod(z - hz, 4) == 0 && Math.abs(x2) == gx
                            ? Part.PILLAR : Part.WALL;
                    bp.put(x2, ground + dy, z, part);
                }
            }
        }
        // The back door of the house into the yard.
        bp.put(0, ground + 1, hz, Part.DOOR);
        // These cells replace the residence's back-wall slots at z 8, which count as overridden in
        // grade two.
        bp.put(0, ground + 2, hz, Part.DOOR);

        bp.interiorHalf = half - 1;
        bp.interiorHeight = ground + 14;
        // Depth 18 is 15 plus 3.
        bp.interiorDepth = -floorTop + 3;
        return bp;
    }

    /** Matou grade four: a deeper hall with columns, ceiling ribs, niches and a stair down from the vault. */
    private static WorkshopBlueprint hall() {
        WorkshopBlueprint bp = new WorkshopBlueprint();
        int half = HALL_HALF;
        int ceil = HALL_CEILING;
        int floorTop = HALL_FLOOR;

        // Ceiling and walls with niches.
        for (int x = -half; x <= half; x++) {
            for (int z = -half; z <= half; z++) {
                bp.put(x, ceil, z, Part.WALL);
                boolean edgeX = Math.abs(x) == half;
                boolean edgeZ = Math.abs(z) == half;
                if (!edgeX && !edgeZ) continue;
                int along = edgeZ ? x : z;
                for (int y = floorTop + 1; y < ceil; y++) {
                    if (edgeX && edgeZ) bp.put(x, y, z, Part.PILLAR);
                    else {
                        // Niches fall at heights -33, -31, -29, -27 and -25, leaving three rows
                        // under the ceiling solid.
                        boolean niche = Math.floorMod(along, 2) == 0 && Math.abs(along) <= half - 1
                                && Math.floorMod(y - floorTop, 2) == 0 && y < ceil - 3;
                        if (niche) {
                            bp.put(x, y, z, Part.DOOR);
                            int hx = x + Integer.signum(x) * (edgeX ? 1 : 0);
                            int hz = z + Integer.signum(z) * (edgeZ ? 1 : 0);
                            bp.put(hx, y, hz, Part.WALL);
                        } else bp.put(x, y, z, Part.WALL);
                    }
                }
            }
        }

        // Four columns, and arched ribs hanging from the ceiling between columns and walls.
        int[] supports = {-half, -HALL_COLUMN, HALL_COLUMN, half};
        // The columns stand at (±8, ±8), and the rib lines run along x ±8 and z ±8 between the
        // side walls.
        for (int cx : new int[]{-HALL_COLUMN, HALL_COLUMN}) {
            for (int cz : new int[]{-HALL_COLUMN, HALL_COLUMN}) {
                for (int y = floorTop + 1; y < ceil; y++) bp.put(cx, y, cz, Part.PILLAR);
            }
        }
        for (int line : new int[]{-HALL_COLUMN, HALL_COLUMN}) {
            for (int s = 0; s + 1 < supports.length; s++) {
                int a = supports[s];
                int b = supports[s + 1];
                // rise is a quarter of the span but at least 2: span 16 gives 4, and span 7 gives
                // 2.
                int rise = Math.max(2, (b - a) / 4);
                for (int p = a + 1; p < b; p++) {
                    // The drop is deepest beside each support and shrinks by one per cell away
                    // from it. For -8..8 that gives 4, 3, 2, 1 at x -7..-4 and nothing in the
                    // middle; for -15..-8 it gives 2, 1 beside each end.
                    int drop = rise - Math.min(p - a, b - p) + 1;
                    if (drop <= 0) continue;
                    for (int d = 1; d <= drop; d++) {
                        // East-west rib.
                        bp.put(p, ceil - d, line, Part.WALL);
                        // North-south rib.
                        bp.put(line, ceil - d, p, Part.WALL);
                    }
                }
            }
        }

        // The stair: down eastward, a landing, then down westward to the floor.
        int y = VAULT_FLOOR;
        // The first flight starts at VAULT_FLOOR, so it leaves from the vault floor.
        // It has ten steps, x 0..9, down to -24 along z 9..10, and the loop leaves x at 10 and y
        // at -25.
        int x = 0;
        while (x <= 9) {
            stepDown(bp, x, y, 9, 10, Direction.WEST, floorTop);
            x++;
            y--;
        }
        // The landing at x 10, over z 9..12, is solid up to -25.
        for (int z = 9; z <= 12; z++) {
            for (int under = floorTop + 1; under <= y; under++) bp.put(10, under, z, Part.WALL);
            for (int h = 1; h <= 3; h++) bp.put(10, y + h, z, Part.DOOR);
        }
        y--;
        int x1 = 9;
        // The second flight has ten steps, x 9 down to 0, at heights -26..-35 along z 11..12.
        while (y >= floorTop) {
            stepDown(bp, x1, y, 11, 12, Direction.EAST, floorTop);
            x1--;
            y--;
        }

        fillHiddenNiches(bp, half, floorTop + 1, ceil - 1);

        bp.interiorHalf = half - 1;
        bp.interiorHeight = 26;
        bp.interiorDepth = -floorTop + 5;
        return bp;
    }

    /** Walls up niches whose front is blocked by something else, and drops the block behind them. */
    private static void fillHiddenNiches(WorkshopBlueprint bp, int half, int y0, int y1) {
        // half must equal the value the niches were built with, so that ox and oz hit the backing
        // cells put there.
        for (int x = -half; x <= half; x++) {
            for (int z = -half; z <= half; z++) {
                boolean edgeX = Math.abs(x) == half;
                boolean edgeZ = Math.abs(z) == half;
                // Wall cells only, not corners or the interior.
                if (edgeX == edgeZ) continue;
                // The cell in front of the wall and the cell behind it.
                int ix = edgeX ? x - Integer.signum(x) : x;
                // An empty or open front cell leaves the niche as it is; only a solid part in
                // front closes it.
                int iz = edgeZ ? z - Integer.signum(z) : z;
                int ox = edgeX ? x + Integer.signum(x) : x;
                int oz = edgeZ ? z + Integer.signum(z) : z;
                for (int y = y0; y <= y1; y++) {
                    Slot niche = bp.slots.get(BlockPos.asLong(x, y, z));
                    if (niche == null || niche.part() != Part.DOOR) continue;
                    Slot front = bp.slots.get(BlockPos.asLong(ix, y, iz));
                    if (front == null || front.part() == Part.DOOR) continue;
                    bp.put(x, y, z, Part.WALL);
                    bp.slots.remove(BlockPos.asLong(ox, y, oz));
                }
            }
        }
    }

    /** One step of a descending stair, filled beneath and with headroom above. */
    private static void stepDown(WorkshopBlueprint bp, int x, int y, int z0, int z1, Direction rises, int floorTop) {
        // rises is the facing, pointing the way up. The fill runs from floorTop + 1 to below the
        // step, so a step on floor level gets none.
        for (int z = z0; z <= z1; z++) {
            bp.put(x, y, z, Part.STAIR, rises);
            for (int under = floorTop + 1; under < y; under++) bp.put(x, under, z, Part.WALL);
            for (int h = 1; h <= 3; h++) bp.put(x, y + h, z, Part.DOOR);
        }
    }

    /** Grade two of the common series: a keep with a flat crenellated roof and a spired tower at each corner. */
    private static WorkshopBlueprint keep() {
        WorkshopBlueprint bp = new WorkshopBlueprint();
        int half = 10;
        int height = 9;
        int towerHeight = 13;
        for (int x = -half; x <= half; x++) {
            for (int z = -half; z <= half; z++) {
                // The corner 3x3 of the main square is left to the towers, which are 5x5 around
                // each corner and reach two cells past the walls.
                boolean inTower = Math.abs(x) >= half - 2 && Math.abs(z) >= half - 2;

                bp.put(x, -1, z, Part.FLOOR);

                // Flat roof and walls outside the corner towers.
                if (!inTower) {
                    bp.put(x, height, z, Part.ROOF);
                    boolean edgeX = Math.abs(x) == half;
                    boolean edgeZ = Math.abs(z) == half;
                    if (!edgeX && !edgeZ) continue;
                    int along = Math.abs(z) == half ? x : z;
                    // Crenellations on every second block.
                    if (Math.floorMod(along, 2) == 0) bp.put(x, height + 1, z, Part.WALL);
                    for (int y = 0; y < height; y++) {
                        Part part;
                        // The door is three wide and four high. Windows sit at heights 4 and 5 at
                        // along ±5 on every wall, and at along 0 except on the front wall.
                        if (z == -half && Math.abs(x) <= 1 && y <= 3) part = Part.DOOR;
                        else if ((y == 4 || y == 5) && (along == -5 || along == 5 || (along == 0 && z != -half))) {
                            part = Part.WINDOW;
                        } else part = Part.WALL;
                        bp.put(x, y, z, part);
                    }
                }
            }
        }
        // The corner towers with arrow slits facing outward.
        for (int sx : new int[]{-1, 1}) {
            for (int sz : new int[]{-1, 1}) {
                int cx = sx * half;
                int cz = sz * half;
                for (int dx = -2; dx <= 2; dx++) {
                    for (int dz = -2; dz <= 2; dz++) {
                        int x = cx + dx;
                        int z = cz + dz;
                        bp.put(x, -1, z, Part.FLOOR);
                        boolean ring = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                        if (!ring) continue;
                        for (int y = 0; y < towerHeight; y++) {
                            Part part;
                            boolean corner = Math.abs(dx) == 2 && Math.abs(dz) == 2;
                            // Slits appear only at the middles of the two outward faces, where dx
                            // is 2 * sx or dz is 2 * sz, at heights 7 and 8.
                            boolean slit = (y == 7 || y == 8) && (dx == 0 || dz == 0)
                                    && (Integer.signum(dx) * sx == 1 && dz == 0 || Integer.signum(dz) * sz == 1 && dx == 0);
                            part = corner ? Part.PILLAR : slit ? Part.WINDOW : Part.WALL;
                            bp.put(x, y, z, part);
                        }
                    }
                }
                // The layers stand at y 13..15 and the apex at 16.
                bp.spire(cx, cz, towerHeight, 3, WorkshopBlueprint::squareRing);
            }
        }
        // Doorways into the towers and a spiral stair around each tower's central pillar.
        for (int sx : new int[]{-1, 1}) {
            for (int sz : new int[]{-1, 1}) {
                int cx = sx * half;
                int cz = sz * half;
                for (int y = 0; y <= 2; y++) {
                    // The doorway is in the tower face toward the keep's centre along x, one cell
                    // off that face's middle, and three high.
                    bp.put(cx - 2 * sx, y, cz - sz, Part.DOOR);
                }
                for (int y = 0; y < towerHeight; y++) {
                    bp.put(cx, y, cz, Part.PILLAR);
                    // Level y uses cell SPIRAL[(y + 1) % 8], so the stair starts at SPIRAL[1] at y
                    // 0 and moves one cell per level. Consecutive SPIRAL entries, including the
                    // last back to the first, differ by one unit on a single axis. Their
                    // difference is therefore always a horizontal unit step, which is mirrored by
                    // sx and sz for each corner before it becomes the facing.
                    int[] step = SPIRAL[(y + 1) % SPIRAL.length];
                    int[] prev = SPIRAL[y % SPIRAL.length];
                    bp.put(cx + step[0] * sx, y, cz + step[1] * sz, Part.STAIR,
                            Direction.fromDelta((step[0] - prev[0]) * sx, 0, (step[1] - prev[1]) * sz));
                }
            }
        }
        bp.interiorHalf = half - 1;
        bp.interiorHeight = height;
        return bp;
    }

    /** Grade three of the common series: a curtain wall with round corner towers and a two-towered gatehouse. */
    private static WorkshopBlueprint curtain() {
        WorkshopBlueprint bp = new WorkshopBlueprint();
        int half = 20;
        int height = 8;
        int towerHeight = 12;
        for (int x = -half; x <= half; x++) {
            for (int z = -half; z <= half; z++) {
                // Only the two outer rows on each side, where |x| or |z| is 19 or 20, form the
                // wall.
                if (Math.max(Math.abs(x), Math.abs(z)) < half - 1) continue;
                if (inRoundTower(x, z, half)) continue;
                if (inGatehouse(x, z, half)) continue;
                boolean outer = Math.abs(x) == half || Math.abs(z) == half;
                // along is x on the north and south bands and z on the east and west bands.
                int along = Math.abs(z) >= half - 1 ? x : z;

                bp.put(x, -1, z, Part.FLOOR);
                for (int y = 0; y < height; y++) {
                    Part part;
                    // The door cuts through both wall rows, z -20 and -19. Windows appear only on
                    // the outer face, where along is 3 mod 6: -15, -9, -3, 3, 9, 15.
                    if (z <= -half + 1 && Math.abs(x) <= 1 && y <= 3) part = Part.DOOR;
                    else if (outer && (y == 3 || y == 4) && Math.floorMod(along, 6) == 3) part = Part.WINDOW;
                    else part = Part.WALL;
                    bp.put(x, y, z, part);
                }
                // Crenellations on the outer face.
                if (outer && Math.floorMod(along, 2) == 0) bp.put(x, height, z, Part.WALL);
            }
        }
        // Round corner towers.
        for (int sx : new int[]{-1, 1}) {
            for (int sz : new int[]{-1, 1}) {
                int cx = sx * half;
                int cz = sz * half;
                for (int dx = -5; dx <= 5; dx++) {
                    for (int dz = -5; dz <= 5; dz++) {
                        double d = Math.sqrt(dx * dx + dz * dz);
                        // This is the same disc inRoundTower() tests. Cells up to 3.5 from the
                        // centre get a ground floor and a landing floor at height - 1 = 7; the
                        // band beyond is tower wall.
                        if (d > 4.5) continue;
                        int x = cx + dx;
                        int z = cz + dz;
                        bp.put(x, -1, z, Part.FLOOR);
                        if (d <= 3.5) {
                            bp.put(x, height - 1, z, Part.FLOOR);
                            continue;
                        }
                        // Tower wall with loopholes facing outward.
                        for (int y = 0; y < towerHeight; y++) {
                            boolean loop = (y == 4 || y == 5 || y == 9 || y == 10) && (dx == 0 && Integer.signum(dz) * sz == 1 || dz == 0 && Integer.signum(dx) * sx == 1);
                            bp.put(x, y, z, loop ? Part.WINDOW : Part.WALL);
                        }
                    }
                }
                bp.spire(cx, cz, towerHeight, 5, WorkshopBlueprint::roundRing);
                // Openings from the tower onto the wall walks.
                for (int y = height; y <= height + 1; y++) {
                    // The openings lie four cells from the centre toward the inside on each axis,
                    // two wide and at heights 8 and 9, leading onto the wall walks.
                    bp.put(cx, y, cz - 4 * sz, Part.DOOR);
                    bp.put(cx - sx, y, cz - 4 * sz, Part.DOOR);
                    bp.put(cx - 4 * sx, y, cz, Part.DOOR);
                    bp.put(cx - 4 * sx, y, cz - sz, Part.DOOR);
                }
                // Ground-level doorway from the courtyard.
                for (int y = 0; y <= 1; y++) {
                    // Offsets (4, 2) and (3, 2) lie at 4.47 and 3.61 from the centre, both in the
                    // wall band, so the doorway runs two deep.
                    bp.put(cx - 4 * sx, y, cz - 2 * sz, Part.DOOR);
                    bp.put(cx - 3 * sx, y, cz - 2 * sz, Part.DOOR);
                }
                // The landing is at 7, and the pillar reaches 11, under the spire at 12.
                bp.spiralToLanding(cx, cz, sx, sz, height - 1, towerHeight);
            }
        }
        // The two square gatehouse towers either side of the gate.
        for (int sx : new int[]{-1, 1}) {
            // The centres at (±4, -20) match the cells inGatehouse() excludes from the wall.
            int cx = sx * 4;
            int cz = -half;
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    int x = cx + dx;
                    int z = cz + dz;
                    bp.put(x, -1, z, Part.FLOOR);
                    int ring = Math.max(Math.abs(dx), Math.abs(dz));
                    if (ring < 2) {
                        bp.put(x, height - 1, z, Part.FLOOR);
                        continue;
                    }
                    for (int y = 0; y < towerHeight; y++) {
                        Part part;
                        boolean corner = Math.abs(dx) == 2 && Math.abs(dz) == 2;
                        // Loopholes on the outer face only.
                        boolean loop = (y == 4 || y == 5 || y == 9 || y == 10) && dz == -2 && dx == 0;
                        part = corner ? Part.PILLAR : loop ? Part.WINDOW : Part.WALL;
                        bp.put(x, y, z, part);
                    }
                }
            }
            bp.spire(cx, cz, towerHeight, 3, WorkshopBlueprint::squareRing);
            for (int y = height; y <= height + 1; y++) {
                for (int z = -half; z <= -half + 1; z++) {
                    // These cut both side faces at the two wall-walk rows, z -20 and -19.
                    bp.put(cx + 2 * sx, y, z, Part.DOOR);
                    bp.put(cx - 2 * sx, y, z, Part.DOOR);
                }
            }
            for (int y = 0; y <= 1; y++) {
                bp.put(cx, y, cz + 2, Part.DOOR);
            }
            // sx and sz are both 1, so both gatehouse spirals turn the same way.
            bp.spiralToLanding(cx, cz, 1, 1, height - 1, towerHeight);
        }
        // The inner wall row lies at 19, so 18 keeps the interior inside it.
        bp.interiorHalf = half - 2;
        bp.interiorHeight = towerHeight;
        return bp;
    }

    /** A spiral stair around a central pillar from the ground up to a landing, with headroom cut through the landing. */
    private void spiralToLanding(int cx, int cz, int sx, int sz, int landing, int pillarTop) {
        // The pillar stops below pillarTop, where the spire begins.
        for (int y = 0; y < pillarTop; y++) put(cx, y, cz, Part.PILLAR);
        for (int y = 0; y <= landing; y++) {
            int[] step = SPIRAL[(y + 1) % SPIRAL.length];
            int[] prev = SPIRAL[y % SPIRAL.length];
            int x = cx + step[0] * sx;
            int z = cz + step[1] * sz;
            put(x, y, z, Part.STAIR, Direction.fromDelta((step[0] - prev[0]) * sx, 0, (step[1] - prev[1]) * sz));
            // Landing cells above the three steps below it are cleared. With landing 7, for
            // example, the cells over the steps at 4, 5 and 6 open.
            if (y >= landing - 3 && y < landing) put(x, landing, z, Part.DOOR);
        }
    }

    /** Grade four of the common series: a tall spired tower, a side stair, and an underground chamber reached by a spiral shaft. */
    private static WorkshopBlueprint sanctum() {
        WorkshopBlueprint bp = new WorkshopBlueprint();
        int base = 10;
        int top = 30;

        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                int ring = Math.max(Math.abs(dx), Math.abs(dz));
                // The walls enclose a 9x9 square from y 10 to 29, with windows at the middle of
                // each face at 14-15, 20-21 and 26-27. Every inner cell gets a floor at 26.
                if (ring == 4) for (int y = base; y < top; y++) {
                    boolean window = (dx == 0 || dz == 0) && (y == 14 || y == 15 || y == 20 || y == 21 || y == 26 || y == 27);
                    Part part = Math.abs(dx) == 4 && Math.abs(dz) == 4 ? Part.PILLAR
                            : window ? Part.WINDOW : Part.WALL;
                    bp.put(dx, y, dz, part);
                }
                else bp.put(dx, top - 4, dz, Part.FLOOR);
            }
        }
        // The tower door and the spiral stairs inside and beside it.
        for (int y = base; y <= base + 2; y++) bp.put(0, y, -4, Part.DOOR);
        // This runs after the floor loop; the stairwell, the top step and the headroom at y 26
        // replace floor slots there.
        bp.spiralUp(0, 0, base, top - 4, top - 4);
        bp.spiralUp(7, -6, 0, 9, 9);
        // The layers stand at 30..34 and the apex at 35, which is why interiorHeight is 36.
        bp.spire(0, 0, top, 5, WorkshopBlueprint::squareRing);

        // The underground chamber.
        int floor = -13;
        // The chamber spans x -7..7 and z -6..8 between the floor at -13 and the ceiling at -6.
        int ceiling = -6;
        for (int x = -7; x <= 7; x++) {
            for (int z = -6; z <= 8; z++) {
                bp.put(x, floor, z, Part.FLOOR);
                bp.put(x, ceiling, z, Part.FLOOR);
                boolean edge = Math.abs(x) == 7 || z == -6 || z == 8;
                if (!edge) continue;
                for (int y = floor + 1; y < ceiling; y++) {
                    bp.put(x, y, z, Math.abs(x) == 7 && (z == -6 || z == 8) ? Part.PILLAR : Part.WALL);
                }
            }
        }
        // HOLLOW is laid after the walls, and the pillars after the HOLLOW, so each replaces what
        // came before.
        for (int x = -6; x <= 6; x++) {
            for (int z = -5; z <= 7; z++) {
                for (int y = floor + 1; y < ceiling; y++) bp.put(x, y, z, Part.HOLLOW);
            }
        }
        for (int px : new int[]{-4, 4}) {
            for (int pz : new int[]{-2, 4}) {
                for (int y = floor + 1; y < ceiling; y++) bp.put(px, y, pz, Part.PILLAR);
            }
        }
        // The walled shaft from just below ground down through the chamber ceiling.
        int sx = 0;
        // The shaft is 5x5 around (0, 7) from -6 to -2. It cuts the chamber ceiling at -6, and its
        // rows reach z 9, one past the chamber wall.
        int sz = 7;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                boolean ring = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                for (int y = ceiling; y <= -2; y++) {
                    if (ring) bp.put(sx + dx, y, sz + dz, Part.WALL);
                    else bp.put(sx + dx, y, sz + dz, Part.DOOR);
                }
            }
        }
        // Twelve steps run from -1 down to -12, just above the chamber floor.
        bp.spiralDown(sx, sz, -1, floor + 1);

        bp.interiorHalf = 18;
        bp.interiorHeight = top + 6;
        // A depth of 14 reaches the chamber floor at -13.
        bp.interiorDepth = 14;
        return bp;
    }

    /** A spiral stair around a central pillar up to a landing, with the stairwell cleared. */
    private void spiralUp(int cx, int cz, int y0, int landing, int pillarTop) {
        for (int y = y0; y < pillarTop; y++) put(cx, y, cz, Part.PILLAR);
        // All eight cells are cleared below the landing first; the stairs placed next replace some
        // of them.
        for (int[] cell : SPIRAL) for (int y = y0; y < landing; y++) put(cx + cell[0], y, cz + cell[1], Part.DOOR);
        for (int y = y0; y <= landing; y++) {
            // k counts from y0, so the spiral starts at SPIRAL[1] whatever y0 is.
            int k = y - y0;
            int[] step = SPIRAL[(k + 1) % SPIRAL.length];
            int[] prev = SPIRAL[k % SPIRAL.length];
            int x = cx + step[0];
            int z = cz + step[1];
            put(x, y, z, Part.STAIR, Direction.fromDelta(step[0] - prev[0], 0, step[1] - prev[1]));
            if (y >= landing - 3 && y < landing) put(x, landing, z, Part.DOOR);
        }
    }

    /** A spiral stair around a central pillar from the top down to the bottom. */
    private void spiralDown(int cx, int cz, int top, int bottom) {
        for (int y = bottom; y <= top; y++) put(cx, y, cz, Part.PILLAR);
        for (int k = 0; k <= top - bottom; k++) {
            int y = top - k;
            // Going down, step k uses SPIRAL[k]. The facing points from the next lower cell to
            // this one, which is the way up.
            int[] step = SPIRAL[k % SPIRAL.length];
            int[] below = SPIRAL[(k + 1) % SPIRAL.length];
            put(cx + step[0], y, cz + step[1], Part.STAIR, Direction.fromDelta(step[0] - below[0], 0, step[1] - below[1]));
            // Headroom at the top of the stair.
            if (k >= 1 && k <= 3) put(cx + step[0], top, cz + step[1], Part.DOOR);
        }
    }

    /** Whether a cell lies within a round corner tower of the curtain wall. */
    private static boolean inRoundTower(int x, int z, int half) {
        // |x| and |z| fold all four corners onto (half, half). The squared distance is an integer,
        // so the 4.5 * 4.5 bound admits up to 20.
        int dx = Math.abs(x) - half;
        int dz = Math.abs(z) - half;
        return dx * dx + dz * dz <= 4.5 * 4.5;
    }

    /** Whether a cell lies within a gatehouse tower of the curtain wall. */
    private static boolean inGatehouse(int x, int z, int half) {
        // This covers z -22..-18 and |x| 2..6: the 5x5 towers centred at (±4, -20), leaving the
        // gate passage |x| ≤ 1 to the wall.
        return z <= -half + 2 && z >= -half - 2 && Math.abs(x) >= 2 && Math.abs(x) <= 6;
    }

    /** A closed spire of shrinking rings topped by an apex. */
    private void spire(int cx, int cz, int y0, int rings, IntBinaryOperator ringOf) {
        spire(cx, cz, y0, rings, ringOf, false);
    }

    /** A spire of shrinking rings topped by an apex; when open, the bottom layer's inner cells are left clear. */
    private void spire(int cx, int cz, int y0, int rings, IntBinaryOperator ringOf, boolean open) {
        // The radius shrinks from rings down to 1, one per layer, and the apex sits at y0 + rings.
        // Example: a closed square spire with 3 rings fills all 7x7 cells at layer 0. At layer 1
        // (radius 2) only the centre stays empty. At layer 2 the whole 3x3 is filled, and the apex
        // goes at y0 + 3.
        for (int layer = 0; layer < rings; layer++) {
            int radius = rings - layer;
            for (int dx = -rings; dx <= rings; dx++) {
                for (int dz = -rings; dz <= rings; dz++) {
                    if (ringOf.applyAsInt(dx, dz) > radius) continue;
                    boolean edge = edgeOf(dx, dz, radius, ringOf);
                    // Outer cells get ROOF with a facing toward the centre. Cells next to them get
                    // plain ROOF, so the shell is two cells thick. Above the bottom layer, all
                    // other cells get no slot.
                    if (edge) put(cx + dx, y0 + layer, cz + dz, Part.ROOF, inward(dx, dz));
                    else if (touchesEdge(dx, dz, radius, ringOf) || (layer == 0 && !open)) {
                        put(cx + dx, y0 + layer, cz + dz, Part.ROOF);
                    } else if (layer == 0) {
                        // This is reached only by an open spire's bottom-layer interior. Those
                        // cells must stay passable, leaving the space under the spire open to the
                        // hall below.
                        put(cx + dx, y0, cz + dz, Part.DOOR);
                    }
                }
            }
        }
        put(cx, y0 + rings, cz, Part.APEX);
    }

    /**
     * A cell is on the edge when any of its four side neighbours lies outside the radius.
     */
    private static boolean edgeOf(int dx, int dz, int radius, IntBinaryOperator ringOf) {
        return ringOf.applyAsInt(dx + 1, dz) > radius || ringOf.applyAsInt(dx - 1, dz) > radius
                || ringOf.applyAsInt(dx, dz + 1) > radius || ringOf.applyAsInt(dx, dz - 1) > radius;
    }

    /** Whether any of the eight neighbours of a cell is an edge cell of the ring. */
    private static boolean touchesEdge(int dx, int dz, int radius, IntBinaryOperator ringOf) {
        // This checks all eight neighbours, so diagonal contact with the edge also counts.
        for (int ox = -1; ox <= 1; ox++) {
            for (int oz = -1; oz <= 1; oz++) {
                if (ox == 0 && oz == 0) continue;
                if (ringOf.applyAsInt(dx + ox, dz + oz) <= radius && edgeOf(dx + ox, dz + oz, radius, ringOf)) return true;
            }
        }
        return false;
    }

    /**
     * The Chebyshev distance: (3, 1) gives 3.
     */
    private static int squareRing(int dx, int dz) {
        return Math.max(Math.abs(dx), Math.abs(dz));
    }

    /**
     * The rounded Euclidean distance: (2, 1) gives 2, and (2, 2) gives 3.
     */
    private static int roundRing(int dx, int dz) {
        return (int) Math.round(Math.sqrt(dx * dx + dz * dz));
    }

    /** The direction pointing back toward the centre from an offset. */
    private static Direction inward(int dx, int dz) {
        // Ties, such as the diagonal corners, take the x axis; for example (3, 3) gives WEST.
        return Math.abs(dx) >= Math.abs(dz) ? dx > 0 ? Direction.WEST : Direction.EAST
                : dz > 0 ? Direction.NORTH : Direction.SOUTH;
    }

    private static final WorkshopBlueprint[][] EXTENSIONS =
            new WorkshopBlueprint[WorkshopExtension.values().length][4];

    /** The blueprint of an extension up to the given tier (1 to 3), each tier built on the ones before. */
    public static WorkshopBlueprint extension(WorkshopExtension kind, int tier) {
        // Tiers outside 1..3 are clamped. The cache rows have four entries so the tier indexes
        // them directly; entry 0 stays unused. Each tier is rebuilt from tier 1 upward, and later
        // tiers write over earlier ones where they share cells, such as the garden wall replacing
        // the fence ring.
        tier = Math.max(1, Math.min(3, tier));
        WorkshopBlueprint cached = EXTENSIONS[kind.ordinal()][tier];
        if (cached != null) return cached;
        WorkshopBlueprint bp = new WorkshopBlueprint();
        for (int t = 1; t <= tier; t++) {
            switch (kind) {
                case GARDEN -> bp.garden(t);
                case FORGE -> bp.forge(t);
                case STABLES -> bp.stables(t);
                default -> {
                }
            }
        }
        // For kinds other than GARDEN, FORGE and STABLES the switch adds nothing, so an empty
        // blueprint is cached and returned.
        bp.grade = MAX_GRADE;
        EXTENSIONS[kind.ordinal()][tier] = bp;
        return bp;
    }

    /** Fills a box with one part. */
    private void fill(int x0, int x1, int y0, int y1, int z0, int z1, Part part) {
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) put(x, y, z, part);
    }

    /** A fence ring on ground with one gate, kept clear above. */
    private void fenceRing(int x0, int x1, int z0, int z1, int gx, int gz, Direction gateFacing) {
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                if (x != x0 && x != x1 && z != z0 && z != z1) continue;
                put(x, -1, z, Part.GROUND);
                // Only the gate carries a facing.
                put(x, 0, z, x == gx && z == gz ? Part.GATE : Part.FENCE, x == gx && z == gz ? gateFacing : null);
                fill(x, x, 1, 2, z, z, Part.HOLLOW);
            }
        }
    }

    /** A floored hall with pillars every bay, windows between them, and a hollow interior. */
    private void hall(int x0, int x1, int z0, int z1, int height, int bay, int windowLow, int windowHigh, boolean glass) {
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                put(x, -1, z, Part.FLOOR);
                boolean edgeX = x == x0 || x == x1;
                boolean edgeZ = z == z0 || z == z1;
                if (!edgeX && !edgeZ) {
                    fill(x, x, 0, height - 1, z, z, Part.HOLLOW);
                    continue;
                }
                // along is measured from x0 or z0, so it is never negative. Pillars stand every
                // bay cells: length 12 with bay 4 gives 0, 4, 8, 12. Without glass, windows appear
                // only at the middle of each bay: 2, 6, 10.
                int along = edgeX ? z - z0 : x - x0;
                boolean pillar = edgeX && edgeZ || along % bay == 0;
                for (int y = 0; y < height; y++) {
                    Part part = pillar ? Part.PILLAR
                            : y >= windowLow && y <= windowHigh
                            && (glass || along % bay == bay / 2) ? Part.WINDOW : Part.WALL;
                    put(x, y, z, part);
                }
            }
        }
    }

    private void opening(int x, int z, int height) {
        for (int y = 0; y < height; y++) put(x, y, z, Part.DOOR);
    }

    /**
     * The water cell gets its own FLOOR slot beneath it, at y -2.
     */
    private void water(int x, int z) {
        put(x, -2, z, Part.FLOOR);
        put(x, -1, z, Part.WATER);
    }

    /** The garden extension: a fenced plot, then a walled plot with a glasshouse, then a spired greenhouse. */
    private void garden(int tier) {
        switch (tier) {
            case 1 -> {
                // The ring spans x -40..-28 and z -6..6, with the gate at (-28, 0) facing east.
                fenceRing(-40, -28, -6, 6, -28, 0, Direction.EAST);
                for (int x = -39; x <= -29; x++) {
                    for (int z = -5; z <= 5; z++) {
                        fill(x, x, 0, 3, z, z, Part.HOLLOW);
                        // The border rows are floor, with a water channel along z 0 and soil
                        // elsewhere.
                        if (x == -39 || x == -29 || Math.abs(z) == 5) put(x, -1, z, Part.FLOOR);
                        else if (z == 0) water(x, z);
                        else put(x, -1, z, Part.SOIL);
                    }
                }
            }
            case 2 -> {
                // The fence replaced by a low wall.
                for (int x = -40; x <= -28; x++) {
                    // These are the same cells as the tier-one fence ring, so the wall replaces
                    // the fence.
                    for (int z = -6; z <= 6; z++) {
                        if (x != -40 && x != -28 && Math.abs(z) != 6) continue;
                        boolean corner = (x == -40 || x == -28) && Math.abs(z) == 6;
                        put(x, -1, z, Part.FLOOR);
                        put(x, 0, z, corner ? Part.PILLAR : Part.WALL);
                        put(x, 1, z, corner ? Part.PILLAR : Part.WALL);
                    }
                }
                // The gate is kept in the new wall, with an opening above it because the wall is
                // two high.
                put(-28, 0, 0, Part.GATE, Direction.EAST);
                put(-28, 1, 0, Part.DOOR);
                // With glass set, every non-pillar cell at heights 1..3 is WINDOW. Its east wall
                // is x -40, shared with the garden wall, which opening() cuts at z 0.
                hall(-52, -40, -6, 6, 4, 4, 1, 3, true);
                opening(-40, 0, 2);
                fill(-52, -40, 4, 4, -6, 6, Part.WINDOW);
                // Beds inside the glasshouse.
                for (int x = -51; x <= -41; x++) {
                    for (int z = -5; z <= 5; z++) {
                        // The soil beds flank a water channel along z 0, with ground on the rows
                        // directly beside it.
                        if (x == -51 || x == -41 || Math.abs(z) == 5) put(x, -1, z, Part.FLOOR);
                        else if (z == 0) water(x, z);
                        else if (Math.abs(z) == 1) put(x, -1, z, Part.GROUND);
                        else put(x, -1, z, Part.SOIL);
                    }
                }
            }
            default -> {
                // The greenhouse spans x -40..-28 and z 8..20, with a pillar every third cell and
                // windows at along 1 mod 3.
                int cx = -34;
                int cz = 14;
                hall(cx - 6, cx + 6, cz - 6, cz + 6, 6, 3, 1, 4, false);
                opening(cx, cz - 6, 2);
                opening(cx, 6, 2);
                // The path between the garden wall and the greenhouse.
                put(cx, -1, 7, Part.FLOOR);
                // The opening at z 6 cuts the garden wall's south row, and this cell at z 7 joins
                // it to the greenhouse door at z 8.
                fill(cx, cx, 0, 1, 7, 7, Part.HOLLOW);
                for (int x = cx - 5; x <= cx + 5; x++) {
                    for (int z = cz - 5; z <= cz + 5; z++) {
                        int dx = x - cx;
                        int dz = z - cz;
                        if (Math.abs(dx) == 3 && Math.abs(dz) == 3) water(x, z);
                        else if (dx == 0 || dz == 0) put(x, -1, z, Part.FLOOR);
                        else put(x, -1, z, Part.SOIL);
                    }
                }
                // A radius of 7 overhangs the 13-wide hall by one cell, and the open bottom leaves
                // its inner cells passable.
                spire(cx, cz, 6, 7, WorkshopBlueprint::squareRing, true);
            }
        }
    }

    /** A fitting placed on the floor. */
    private void fitting(int x, int z, Part part, Direction facing) {
        // y 0 is the level just above the floor slots at -1.
        put(x, 0, z, part, facing);
    }

    /** The forge extension: a smithy, a blast-furnace hall, and a hall with the alchemic furnace. */
    private void forge(int tier) {
        switch (tier) {
            case 1 -> {
                hall(-6, 6, 29, 41, 5, 4, 2, 3, false);
                opening(0, 29, 3);
                // A floor cell is laid just outside the door.
                put(0, -1, 28, Part.FLOOR);
                fitting(-4, 40, Part.FURNACE, Direction.NORTH);
                fitting(-3, 40, Part.FURNACE, Direction.NORTH);
                fitting(-2, 40, Part.FURNACE, Direction.NORTH);
                fitting(3, 38, Part.ANVIL, Direction.WEST);
                fitting(5, 31, Part.CRAFTING, Direction.WEST);
                fitting(0, 39, Part.LEDGER, Direction.NORTH);
                spire(0, 35, 5, 7, WorkshopBlueprint::squareRing, true);
            }
            case 2 -> {
                hall(8, 20, 29, 41, 5, 4, 2, 3, false);
                // The walls at x 6 and 8 and the cells at x 5 and 7 are opened; x 7 is the gap
                // between the halls and gets its own floor.
                opening(6, 35, 2);
                opening(8, 35, 2);
                opening(5, 35, 2);
                put(7, -1, 35, Part.FLOOR);
                fill(7, 7, 0, 1, 35, 35, Part.HOLLOW);
                fitting(10, 40, Part.BLAST, Direction.NORTH);
                fitting(11, 40, Part.BLAST, Direction.NORTH);
                fitting(12, 40, Part.FURNACE, Direction.NORTH);
                fitting(17, 38, Part.SMITHING, Direction.WEST);
                fitting(19, 33, Part.CRAFTING, Direction.WEST);
                spire(14, 35, 5, 7, WorkshopBlueprint::squareRing, true);
            }
            default -> {
                hall(-20, -8, 29, 41, 6, 4, 2, 4, false);
                opening(-6, 35, 2);
                opening(-8, 35, 2);
                put(-7, -1, 35, Part.FLOOR);
                fill(-7, -7, 0, 1, 35, 35, Part.HOLLOW);
                // The alchemic furnace: a 3x3x3 casing around the furnace block with magma behind it.
                for (int x = -15; x <= -13; x++) {
                    // The furnace sits at the front centre, (-14, 1, 36), facing north, with magma
                    // directly behind it at z 37.
                    for (int y = 0; y <= 2; y++) {
                        for (int z = 36; z <= 38; z++) {
                            Part part = x == -14 && y == 1 && z == 36 ? Part.ALCHEMIC
                                    : x == -14 && y == 1 && z == 37 ? Part.MAGMA : Part.CASING;
                            put(x, y, z, part, part == Part.ALCHEMIC ? Direction.NORTH : null);
                        }
                    }
                }
                fitting(-18, 40, Part.BLAST, Direction.NORTH);
                fitting(-10, 40, Part.FURNACE, Direction.NORTH);
                spire(-14, 35, 6, 7, WorkshopBlueprint::squareRing, true);
            }
        }
    }

    /** The stables extension: a paddock, then a stable hall and barn, then a second paddock and larger stable. */
    private void stables(int tier) {
        switch (tier) {
            case 1 -> {
                // The ring spans x 28..44 and z -8..8, with the gate at (28, 0) facing east.
                fenceRing(28, 44, -8, 8, 28, 0, Direction.EAST);
                for (int x = 29; x <= 43; x++) {
                    for (int z = -7; z <= 7; z++) {
                        put(x, -1, z, Part.GROUND);
                        fill(x, x, 0, 2, z, z, Part.HOLLOW);
                    }
                }
                // These cells, just inside the north fence, must stay passable.
                put(30, 0, -7, Part.DOOR);
                put(31, 0, -7, Part.DOOR);
                put(31, 0, -5, Part.TROUGH);
                put(32, 0, -5, Part.TROUGH);
            }
            case 2 -> {
                // The hall's west wall at x 44 replaces the paddock's east fence for z -6..6.
                hall(44, 56, -6, 6, 5, 4, 2, 3, false);
                // A wide entrance from the paddock.
                for (int y = 0; y <= 2; y++) for (int z = -1; z <= 1; z++) put(44, y, z, Part.DOOR);
                // Three fence rows split the hall into stalls along z ±2 from x 48 to 55.
                for (int x = 48; x <= 55; x++) {
                    put(x, 0, -2, Part.FENCE);
                    put(x, 0, 2, Part.FENCE);
                }
                put(55, 0, -4, Part.HAY);
                put(55, 0, 4, Part.HAY);
                put(54, 0, -5, Part.HAY);
                put(54, 0, 5, Part.HAY);
                spire(50, 0, 5, 7, WorkshopBlueprint::squareRing, true);
                // A small barn.
                hall(30, 36, 8, 14, 3, 3, 1, 1, false);
                // The barn's wall row at z 8 replaces the paddock's south fence for x 30..36, and
                // it is roofed at y 3.
                fill(30, 36, 3, 3, 8, 14, Part.ROOF);
                // This opens the barn into the paddock.
                opening(33, 8, 2);
                put(31, 0, 13, Part.HAY);
                put(35, 0, 13, Part.HAY);
            }
            default -> {
                // A second paddock to the north.
                fenceRing(28, 44, -24, -8, 36, -8, Direction.SOUTH);
                // The new ring shares the fence row z -8 with the first paddock; the gate at (36,
                // -8), facing south, joins the two.
                for (int x = 29; x <= 43; x++) {
                    for (int z = -23; z <= -9; z++) {
                        put(x, -1, z, Part.GROUND);
                        fill(x, x, 0, 2, z, z, Part.HOLLOW);
                    }
                }
                put(30, 0, -23, Part.DOOR);
                put(31, 0, -23, Part.DOOR);
                put(31, 0, -21, Part.TROUGH);
                put(32, 0, -21, Part.TROUGH);
                // A taller stable beside it.
                hall(44, 56, -22, -10, 6, 4, 2, 4, false);
                // The hall is laid after fenceRing(), so its wall at x 44 replaces the fence
                // there. The entrance is three wide and four high.
                for (int y = 0; y <= 3; y++) for (int z = -17; z <= -15; z++) put(44, y, z, Part.DOOR);
                // Stall dividers on odd columns.
                for (int x = 47; x <= 55; x++) {
                    // Dividers stand at x 47, 49, 51, 53 and 55.
                    if (x % 2 == 0) continue;
                    put(x, 0, -19, Part.FENCE);
                    put(x, 0, -13, Part.FENCE);
                }
                put(55, 0, -21, Part.HAY);
                put(55, 0, -11, Part.HAY);
                spire(50, -16, 6, 7, WorkshopBlueprint::squareRing, true);
            }
        }
    }

    /** The world-space box enclosing every slot of this blueprint. */
    public AABB bounds(BlockPos core, Direction front) {
        // With no slots these extremes are never replaced, and the box runs from Integer.MAX_VALUE
        // to Integer.MIN_VALUE + 1. extension() yields such an empty blueprint for kinds it has no
        // layout for.
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (Slot slot : slots.values()) {
            BlockPos p = worldPos(core, front, slot);
            minX = Math.min(minX, p.getX());
            minY = Math.min(minY, p.getY());
            minZ = Math.min(minZ, p.getZ());
            maxX = Math.max(maxX, p.getX());
            maxY = Math.max(maxY, p.getY());
            maxZ = Math.max(maxZ, p.getZ());
        }
        return new AABB(minX, minY, minZ, maxX + 1, maxY + 1, maxZ + 1);
    }

    /** Turns a blueprint-local facing into a world facing for a core facing the given front. */
    public static Direction worldFacing(Direction front, Direction local) {
        // This must agree with worldPos(), where local +x maps to right and local -z maps to
        // front. UP and DOWN also reach the default branch and come out as front.
        Direction right = front.getCounterClockWise();
        return switch (local) {
            case EAST -> right;
            case WEST -> right.getOpposite();
            case SOUTH -> front.getOpposite();
            default -> front;
        };
    }

    /** The common workshop of a grade, clamped to the valid range. */
    public static WorkshopBlueprint forGrade(int grade) {
        // Zero and negative grades give grade 1, and grades above MAX_GRADE give the top grade.
        return GRADES[Math.max(1, Math.min(MAX_GRADE, grade))];
    }

    /** The workshop of a family at a grade, clamped to the family's range. */
    public static WorkshopBlueprint forGrade(MagusFamily family, int grade) {
        // A null family matches none of these checks and gets the common series.
        if (family == MagusFamily.MATOU) {
            return MATOU_GRADES[Math.max(1, Math.min(MATOU_MAX_GRADE, grade))];
        }
        if (family == MagusFamily.TOHSAKA) {
            return TOHSAKA_GRADES[Math.max(1, Math.min(TOHSAKA_MAX_GRADE, grade))];
        }
        if (family == MagusFamily.PARACELSUS) {
            return PARACELSUS_GRADES[Math.max(1, Math.min(PARACELSUS_MAX_GRADE, grade))];
        }
        if (family == MagusFamily.AOZAKI) {
            // The two-argument lookup always uses Aozaki style 0.
            return forGrade(family, 0, grade);
        }
        return forGrade(grade);
    }

    /** The workshop of a family at a grade; Aozaki workshops also choose one of their styles. */
    public static WorkshopBlueprint forGrade(MagusFamily family, int style, int grade) {
        // Families other than Aozaki ignore the style.
        if (family != MagusFamily.AOZAKI) return forGrade(family, grade);
        // floorMod keeps any style within 0..2: -1 becomes 2 and 4 becomes 1.
        return AOZAKI_GRADES[Math.floorMod(style, AOZAKI_STYLES)][Math.max(1, Math.min(AOZAKI_MAX_GRADE, grade))];
    }

    /** The highest workshop grade of a family. */
    public static int maxGrade(MagusFamily family) {
        // Switching on a null family throws NullPointerException, whereas forGrade treats null as
        // the common series.
        return switch (family) {
            case MATOU -> MATOU_MAX_GRADE;
            case TOHSAKA -> TOHSAKA_MAX_GRADE;
            case PARACELSUS -> PARACELSUS_MAX_GRADE;
            case AOZAKI -> AOZAKI_MAX_GRADE;
            default -> MAX_GRADE;
        };
    }

    public int grade() {
        return grade;
    }

    /**
     * Returns a new list on each call, so adding to or removing from it leaves the blueprint
     * unchanged. The order follows each cell's first placement.
     */
    public List<Slot> slots() {
        return new ArrayList<>(slots.values());
    }

    /** The world position of a slot for a core facing the given front. */
    public BlockPos worldPos(BlockPos core, Direction front, Slot slot) {
        // Slot x runs along front.getCounterClockWise() and slot z against front, so negative z is
        // the front side, where most doors sit. Example with front NORTH: the counter-clockwise
        // turn is WEST, and slot (1, 0, -2) lands at core offset (-1, 0, -2). y is never rotated.
        Direction right = front.getCounterClockWise();
        return core.offset(
                right.getStepX() * slot.x() - front.getStepX() * slot.z(),
                slot.y(),
                right.getStepZ() * slot.x() - front.getStepZ() * slot.z());
    }

    /** The interior box around the core. */
    public AABB interior(BlockPos core) {
        // The box uses interiorHalf on both horizontal axes, so it is square and the same for any
        // front. The +1 makes interiorHalf inclusive. Example for factory(): half 4, depth 0 and
        // height 5 give cells -4..4 across and 0..4 up.
        int in = interiorHalf;
        return new AABB(core.getX() - in,
                core.getY() - interiorDepth, core.getZ() - in,
                core.getX() + in + 1, core.getY() + interiorHeight, core.getZ() + in + 1);
    }

    /** The box of the underground chamber below the core, turned to the front as worldPos turns its slots. */
    public static AABB chapel(BlockPos core, Direction front) {
        // The hollow runs x -6..6, y -12..-7 and z -5..7 in blueprint space; these are its two far
        // corners, as worldPos places them.
        Direction right = front.getCounterClockWise();
        BlockPos a = core.offset(-6 * right.getStepX() + 5 * front.getStepX(), -12, -6 * right.getStepZ() + 5 * front.getStepZ());
        BlockPos b = core.offset(6 * right.getStepX() - 7 * front.getStepX(), -7, 6 * right.getStepZ() - 7 * front.getStepZ());
        return new AABB(a).minmax(new AABB(b));
    }

    /** Whether a higher grade of the same series places its own slot at this position. */
    public boolean overriddenAt(Slot slot) {
        return overridden(slot);
    }

    /**
     * A slot is overridden when any higher grade of the series defines the same local cell,
     * whether or not that grade has been built yet. Example: officeUpper() cuts DOOR cells into y
     * 4, so the office roof slots there count as overridden in grade one.
     */
    private boolean overridden(Slot slot) {
        long key = BlockPos.asLong(slot.x(), slot.y(), slot.z());
        // Blueprints with no series fall back to GRADES. extension() sets grade 4, so the loop
        // starts at 5, which is GRADES.length, and no extension slot is ever overridden.
        WorkshopBlueprint[] own = series == null ? GRADES : series;
        for (int g = grade + 1; g < own.length; g++) {
            if (own[g].slots.containsKey(key)) return true;
        }
        return false;
    }

    /** Floor slots still covered by unworked floor blocks. */
    public List<Slot> bareFloors(BlockGetter level, BlockPos core, Direction front) {
        List<Slot> list = new ArrayList<>();
        for (Slot slot : slots.values()) {
            // Only FLOOR slots this grade still governs, and only those currently covered by bare
            // earth, magma or a crafting table.
            if (slot.part() != Part.FLOOR || overridden(slot)
                    || !Part.poorFloor(level.getBlockState(worldPos(core, front, slot)))) continue;
            list.add(slot);
        }
        return list;
    }

    /** Slots whose block in the world does not satisfy their part. */
    public List<Slot> missing(BlockGetter level, BlockPos core, Direction front) {
        List<Slot> missing = new ArrayList<>();
        for (Slot slot : slots.values()) {
            // Cells a higher grade also defines are judged by that grade's part, so they are
            // skipped here even while only this grade stands.
            if (overridden(slot)) continue;
            BlockPos pos = worldPos(core, front, slot);
            if (!slot.part().accepts(level, pos, level.getBlockState(pos))) missing.add(slot);
        }
        return missing;
    }

}
