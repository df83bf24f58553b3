/*
 * Generates an underground workshop structure piece made of a ruined hut on the surface, a stair
 * shaft down, an 8 by 5 cell maze and a hall holding a core block. The archetype picks the block
 * palette, loot table and furniture, and together with the piece's corner it seeds the maze.
 * Because of that seed, every chunk that calls postProcess rebuilds the same layout and places
 * only the blocks inside its own box. The chunk that contains the core then hands the core's block
 * entity the key positions, plus trap and post cells taken from the maze.
 */
package org.cyvitix.fate_tensura_addon.worldgen;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.storage.loot.LootTable;

import org.cyvitix.fate_tensura_addon.magus.matou.InsectPotBlock;
import org.cyvitix.fate_tensura_addon.magus.rogue.RogueArchetype;
import org.cyvitix.fate_tensura_addon.magus.rogue.RogueCoreBlock;
import org.cyvitix.fate_tensura_addon.magus.rogue.RogueCoreBlockEntity;
import org.cyvitix.fate_tensura_addon.registry.magus.AozakiItems;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.cyvitix.fate_tensura_addon.registry.magus.RogueItems;
import org.cyvitix.fate_tensura_addon.registry.magus.TohsakaItems;

/**
 * Local coordinates run x 0..24, y 0..15 and z 0..38 and are turned by the facing. Ground is at
 * y=SURFACE, so the maze and hall lie about eight blocks below it.
 */
public class RogueWorkshopPiece extends StructurePiece {
    public static final int WIDTH = 25; // x: 8 ячеек лабиринта по 3 блока + стена
    public static final int HEIGHT = 16; // торчит 6 блоков над поверхностью
    public static final int DEPTH = 39; // z: [0..9 атрий] + лабиринт (16) + зал (13)
    public static final int SURFACE = 10; // уровень земли

    private static final int COLS = 8; // ячеек лабиринта по x
    private static final int ROWS = 5; // ячеек по z
    private static final int MAZE_Z = 10; // начало лабиринта по z
    private static final int MAZE_TOP = 5; // верх стен лабиринта
    private static final int STAIR_X = 10; // колонка / шахта лестницы
    /**
     * Hall footprint is x 4..20 by z 26..38, with walls on its edges. The maze's last cell row
     * ends at z 24, leaving a one-block wall at z 25 in front of the hall.
     */
    private static final int RX0 = 4;
    private static final int RX1 = 20;
    private static final int RZ0 = 26;
    private static final int RZ1 = RZ0 + 12; // зал
    private static final int SHIFT = 6; // сдвиг мебели по z

    /**
     * Local core position: midway between the hall's side walls at x 4 and 20, two blocks in from
     * its far wall at z 38, and standing on the floor at y 1.
     */
    public static final int CORE_X = 12;
    public static final int CORE_Y = 2;
    public static final int CORE_Z = 36;

    /**
     * Selects the palette, loot table, furniture, lantern type and stair material, and is mixed
     * into the maze seed.
     */
    private final RogueArchetype archetype;

    /**
     * setOrientation fixes the rotation and mirror that placeBlock and getWorldPos apply to every
     * local coordinate below.
     */
    public RogueWorkshopPiece(BlockPos at, Direction facing, RogueArchetype archetype) {
        super(AllStructures.ROGUE_WORKSHOP_PIECE.get(), 0,
                makeBoundingBox(at.getX(), at.getY(), at.getZ(), facing, WIDTH, HEIGHT, DEPTH));
        this.setOrientation(facing);
        this.archetype = archetype;
    }

    /**
     * Restores a saved piece. The base constructor reads the box and orientation back, and the
     * archetype is rebuilt from the index that addAdditionalSaveData wrote.
     */
    public RogueWorkshopPiece(CompoundTag tag) {
        super(AllStructures.ROGUE_WORKSHOP_PIECE.get(), tag);
        this.archetype = RogueArchetype.byIndex(tag.getInt("Archetype"));
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        // Saves the ordinal, which the tag constructor passes back through RogueArchetype.byIndex.
        tag.putInt("Archetype", this.archetype.ordinal());
    }

    // ============ Стилизация по архетипу ============

    private BlockState wall(int x, int y, int z) {
        // The hash depends only on the position, so a block gets the same variant whichever chunk
        // places it. For JEWEL, positions whose hash divides by 7 (about one in seven) become
        // cracked bricks.
        int h = hash(x, y, z);
        return switch (archetype) {
            case JEWEL -> (h % 7 == 0 ? Blocks.CRACKED_STONE_BRICKS : Blocks.STONE_BRICKS).defaultBlockState();
            // The checks run in order: a hash divisible by 3 gives mossy cobblestone; otherwise
            // one divisible by 5 gives mud bricks; everything else is cobblestone.
            case WORM -> (h % 3 == 0 ? Blocks.MOSSY_COBBLESTONE : h % 5 == 0 ? Blocks.MUD_BRICKS : Blocks.COBBLESTONE)
                    .defaultBlockState();
            case PUPPET -> (h % 6 == 0 ? Blocks.STRIPPED_SPRUCE_LOG : Blocks.SPRUCE_PLANKS).defaultBlockState();
        };
    }

    private BlockState floor(int x, int z) {
        return switch (archetype) {
            case JEWEL -> Blocks.DARK_OAK_PLANKS.defaultBlockState();
            // Only WORM varies the floor, turning about one block in four into mud. The y argument
            // is fixed at 0, so the pattern depends only on x and z.
            case WORM -> (hash(x, 0, z) % 4 == 0 ? Blocks.MUD : Blocks.PACKED_MUD).defaultBlockState();
            case PUPPET -> Blocks.SPRUCE_PLANKS.defaultBlockState();
        };
    }

    private static int hash(int x, int y, int z) {
        // Multiplies each coordinate by a large odd constant and XORs the results, then folds the
        // high bits down with the 13-bit shift so that neighbouring blocks get unrelated values.
        int h = x * 73856093 ^ y * 19349663 ^ z * 83492791;
        return Math.abs(h ^ h >>> 13);
    }

    private ResourceKey<LootTable> loot() {
        // Each archetype has its own table, named chests/rogue_workshop_ followed by the archetype
        // id. All three chests in the piece use it.
        return ResourceKey.create(Registries.LOOT_TABLE,
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon",
                        "chests/rogue_workshop_" + archetype.id()));
    }

    // ============ Лабиринт ============

    private record Maze(boolean[][] east, boolean[][] south, int exit, List<int[]> deadEnds, List<int[]> path) {}

    /**
     * Builds a spanning-tree maze over the cells, then measures every cell's distance from the
     * entrance. From those distances it picks the exit, the entrance-to-exit path and the dead
     * ends.
     */
    private Maze maze() {
        // The seed uses only the piece's corner and the archetype, not the chunk's random source.
        // Each postProcess call therefore gets the identical maze, and walls and openings line up
        // across chunk borders.
        RandomSource rng = RandomSource.create(boundingBox.minX() * 341873128712L
                + boundingBox.minZ() * 132897987541L + archetype.ordinal());
        boolean[][] east = new boolean[COLS][ROWS]; // проход между (i,j) и (i+1,j)
        boolean[][] south = new boolean[COLS][ROWS]; // проход между (i,j) и (i,j+1)
        // recursive backtracking
        boolean[][] seen = new boolean[COLS][ROWS];
        // Column 3 maps to x 10..11 through cellX, right under the stair opening at STAIR_X, so
        // the maze is entered from the stairs.
        int startCol = 3;
        ArrayDeque<int[]> stack = new ArrayDeque<>();
        stack.push(new int[]{ startCol, 0 });
        seen[startCol][0] = true;
        // Depth-first backtracking: the top cell gains one random unvisited neighbour, or is
        // popped when it has none. The grid is connected, so all 40 cells are visited and exactly
        // one route links any two cells.
        while (!stack.isEmpty()) {
            int[] c = stack.peek();
            List<int[]> next = new ArrayList<>();
            for (int[] d : new int[][]{ {1, 0}, {-1, 0}, {0, 1}, {0, -1} }) {
                int nx = c[0] + d[0], nz = c[1] + d[1];
                if (nx < 0 || nx >= COLS || nz < 0 || nz >= ROWS || seen[nx][nz]) continue;
                next.add(new int[]{ nx, nz, d[0], d[1] });
            }
            if (next.isEmpty()) {
                stack.pop();
                continue;
            }
            int[] n = next.get(rng.nextInt(next.size()));
            // A passage is always stored on the west or north cell of the pair, so moving west (dx
            // -1) marks the neighbour's east flag, and moving north marks the neighbour's south
            // flag.
            if (n[2] == 1) east[c[0]][c[1]] = true;
            else if (n[2] == -1) east[n[0]][n[1]] = true;
            else if (n[3] == 1) south[c[0]][c[1]] = true;
            else south[n[0]][n[1]] = true;
            seen[n[0]][n[1]] = true;
            stack.push(new int[]{ n[0], n[1] });
        }
        // BFS от входа: расстояния → путь до самой дальней клетки последнего ряда (столбцы 2..5)
        int[][] dist = new int[COLS][ROWS];
        // Each cell's predecessor on its shortest route from the entrance; it stays null for the
        // entrance itself.
        int[][][] from = new int[COLS][ROWS][];
        for (int[] row : dist) Arrays.fill(row, -1);
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        queue.add(new int[]{ startCol, 0 });
        dist[startCol][0] = 0;
        // Breadth-first search over the carved passages gives each cell its step count from the
        // entrance. Every cell is reachable, so no distance stays at -1.
        while (!queue.isEmpty()) {
            int[] c = queue.poll();
            int i = c[0], j = c[1];
            int[][] ways = {
                    i + 1 < COLS && east[i][j] ? new int[]{ i + 1, j } : null,
                    i > 0 && east[i - 1][j] ? new int[]{ i - 1, j } : null,
                    j + 1 < ROWS && south[i][j] ? new int[]{ i, j + 1 } : null,
                    j > 0 && south[i][j - 1] ? new int[]{ i, j - 1 } : null };
            for (int[] n : ways) {
                if (n == null || dist[n[0]][n[1]] >= 0) continue;
                dist[n[0]][n[1]] = dist[i][j] + 1;
                from[n[0]][n[1]] = c;
                queue.add(n);
            }
        }
        // Only columns 2..5 qualify, so the door at x 7..17 falls inside the hall's interior x
        // 5..19. The comparison is strict, so on a tie the lowest column wins.
        int exit = 2;
        for (int i = 2; i <= 5; i++) if (dist[i][ROWS - 1] > dist[exit][ROWS - 1]) exit = i;
        List<int[]> path = new ArrayList<>();
        // Walks the predecessors back from the exit and prepends each cell, so the path runs
        // entrance first and exit last, both included.
        for (int[] c = { exit, ROWS - 1 }; c != null; c = from[c[0]][c[1]]) path.add(0, c);
        // тупики: клетки с одним проходом (вход и выход считаются проходами)
        List<int[]> dead = new ArrayList<>();
        for (int i = 0; i < COLS; i++) for (int j = 0; j < ROWS; j++) {
            // Counts the open sides of the cell; east and south flags of the west and north
            // neighbours cover the other two sides.
            int ways = (east[i][j] ? 1 : 0) + (i > 0 && east[i - 1][j] ? 1 : 0)
                    + (south[i][j] ? 1 : 0) + (j > 0 && south[i][j - 1] ? 1 : 0);
            if (i == startCol && j == 0 || i == exit && j == ROWS - 1) ways++; // вход/выход
            if (ways == 1) dead.add(new int[]{ i, j });
        }
        // Farthest dead ends come first. postProcess relies on this order to turn the first three
        // into traps and to keep the chest among the rest.
        dead.sort((a, b) -> dist[b[0]][b[1]] - dist[a[0]][a[1]]);
        return new Maze(east, south, exit, dead, path);
    }

    private static int cellX(int i) {
        // Each cell is two blocks wide, followed by a one-block wall. For example, i=3 gives x
        // 10..11, and its east passage is cut at x 12.
        return 1 + 3 * i;
    }

    private static int cellZ(int j) {
        // For example, j=0 gives z 11..12 and j=4 gives z 23..24; the wall row at z 10 stays
        // between the stairs and the first row.
        return MAZE_Z + 1 + 3 * j;
    }

    private void open(WorldGenLevel level, BoundingBox box, int x0, int z0, int x1, int z1) {
        // Clears y 2..4, leaving the floor at y 1 and the top layer at y 5 as ceiling, so every
        // corridor is three blocks high.
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++)
            for (int y = 2; y < MAZE_TOP; y++) placeBlock(level, CAVE_AIR, x, y, z, box);
    }

    // ============ Постройка ============

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
            RandomSource random, BoundingBox box, ChunkPos chunk, BlockPos pivot) {
        // Plain air is used only in the surface ruin; the underground parts are carved with
        // CAVE_AIR.
        BlockState air = Blocks.AIR.defaultBlockState();
        Maze maze = maze();

        // --- Массив лабиринта ---
        for (int x = 0; x < WIDTH; x++) for (int z = MAZE_Z; z < RZ0; z++) {
            // First fills the whole maze block, z 10..25, with floor and solid wall up to y 5; the
            // cells and passages are then carved out of it.
            placeBlock(level, floor(x, z), x, 1, z, box);
            for (int y = 2; y <= MAZE_TOP; y++) placeBlock(level, wall(x, y, z), x, y, z, box);
        }

        // --- Лабиринт ---
        for (int i = 0; i < COLS; i++) for (int j = 0; j < ROWS; j++) {
            int x0 = cellX(i), z0 = cellZ(j);
            open(level, box, x0, z0, x0 + 1, z0 + 1);
            // An east passage opens the wall column to the right of the cell, and a south passage
            // opens the wall row below it, two blocks wide in each case.
            if (maze.east()[i][j]) open(level, box, x0 + 2, z0, x0 + 2, z0 + 1);
            if (maze.south()[i][j]) open(level, box, x0, z0 + 2, x0 + 1, z0 + 2);
        }
        // Breaks the z 10 wall row so that the bottom stair at z 9 leads into the start cell.
        open(level, box, STAIR_X, MAZE_Z, STAIR_X + 1, MAZE_Z); // вход с лестницы
        int ex = cellX(maze.exit());
        // Cuts both the maze's last wall row at z 25 and the hall's front wall at z 26 in line
        // with the exit cell.
        open(level, box, ex, RZ0 - 1, ex + 1, RZ0); // выход в зал

        // --- Главный зал ---
        for (int x = RX0; x <= RX1; x++) for (int z = RZ0; z <= RZ1; z++) {
            boolean edge = x == RX0 || x == RX1 || z == RZ0 || z == RZ1;
            // The door is the two blocks of the front wall in front of the exit. Walls resume from
            // y 5 up, so the opening is three blocks high, matching the corridors.
            boolean door = z == RZ0 && (x == ex || x == ex + 1);
            placeBlock(level, edge ? wall(x, 1, z) : floor(x, z), x, 1, z, box);
            placeBlock(level, wall(x, 7, z), x, 7, z, box); // потолок зала
            for (int y = 2; y <= 6; y++)
                placeBlock(level, edge && (!door || y >= 5) ? wall(x, y, z) : CAVE_AIR, x, y, z, box);
        }

        // --- Поверхностная надстройка: развалины над входом в шахту ---
        int hx0 = 8, hx1 = 14, hz0 = 0, hz1 = 6;
        for (int x = hx0; x <= hx1; x++) for (int z = hz0; z <= hz1; z++) {
            // Props the ruin's floor from one block below ground on downward cobblestone columns,
            // so the ruin doesn't float over dips in the terrain.
            fillColumnDown(level, Blocks.COBBLESTONE.defaultBlockState(), x, SURFACE - 1, z, box);
            placeBlock(level, Blocks.COBBLESTONE.defaultBlockState(), x, SURFACE, z, box);
            boolean edge = x == hx0 || x == hx1 || z == hz0 || z == hz1;
            for (int y = SURFACE + 1; y <= SURFACE + 4; y++) {
                // The doorway is in the z 0 wall at x 11, two blocks high, roughly in line with
                // the stairs at x 10..11.
                boolean door = z == hz0 && x == 11 && y <= SURFACE + 2;
                // From the second layer up, about one wall block in three is left out, giving a
                // ruined look; the bottom layer stays whole.
                boolean broken = y >= SURFACE + 2 && hash(x, y, z) % 3 == 0;
                BlockState at = edge && !door && !broken
                        ? (y == SURFACE + 4 ? Blocks.SPRUCE_PLANKS : Blocks.MOSSY_STONE_BRICKS).defaultBlockState() : air;
                // Over the interior, the top layer gets slabs where the hash mod 5 is 0 or 1,
                // about two blocks in five, leaving a patchy roof.
                if (y == SURFACE + 4 && !edge && hash(x, y, z) % 5 < 2)
                    at = Blocks.SPRUCE_SLAB.defaultBlockState();
                placeBlock(level, at, x, y, z, box);
            }
        }

        // шахта лестницы: x=9..12, ступени между боковыми стенами
        BlockState stair = (archetype == RogueArchetype.PUPPET
                ? Blocks.SPRUCE_STAIRS : Blocks.STONE_BRICK_STAIRS).defaultBlockState()
                .setValue(StairBlock.FACING, Direction.SOUTH);
        // Eight steps, i 0..7, run from y 9 at z 2 down to y 2 at z 9, one block lower for each
        // block south. The last step thus lands on the maze floor level just before the z 10
        // opening.
        for (int i = 0; i < SURFACE - 2; i++) {
            int y = SURFACE - 1 - i;
            int z = 2 + i;
            for (int x = 9; x <= 12; x++) {
                boolean wallCol = x == 9 || x == 12;
                // A wall block under each step keeps the stairs on solid ground regardless of
                // terrain.
                placeBlock(level, wall(x, y - 1, z), x, y - 1, z, box);
                placeBlock(level, wallCol ? wall(x, y, z) : stair, x, y, z, box);
                // Three blocks of headroom above each step. The shaft is cut after the ruin, so
                // near the top this air breaks through the ruin's cobblestone floor.
                for (int up = 1; up <= 3; up++)
                    placeBlock(level, wallCol ? wall(x, y + up, z) : CAVE_AIR, x, y + up, z, box);
                // A ceiling is added only where it stays below ground level (y+4 below 10, from
                // the fifth step down); the upper steps open into the ruin.
                if (y + 4 < SURFACE) placeBlock(level, wall(x, y + 4, z), x, y + 4, z, box); // потолок шахты
            }
        }

        // --- Освещение лабиринта ---
        BlockState light = (archetype == RogueArchetype.WORM
                ? Blocks.SOUL_LANTERN : Blocks.LANTERN).defaultBlockState().setValue(LanternBlock.HANGING, true);
        // Columns 0, 3 and 6 with rows 1 and 3 give six lanterns hanging at y 4, just under the y
        // 5 ceiling.
        for (int i = 0; i < COLS; i += 3) for (int j = 1; j < ROWS; j += 2)
            placeBlock(level, light, cellX(i), 4, cellZ(j), box);

        // --- Сундук в одном из тупиков ---
        List<int[]> dead = maze.deadEnds();
        if (!dead.isEmpty()) {
            // With more than three dead ends, the chest goes to index 3 or beyond, outside the
            // three farthest cells used as traps. For example, with 7 dead ends, floorMod over 4
            // gives indexes 3..6. With three or fewer, it takes the farthest one.
            int pick = dead.size() > 3 ? 3 + Math.floorMod(hash(boundingBox.minX(), 0, boundingBox.minZ()), dead.size() - 3) : 0;
            int[] c = dead.get(pick);
            createChest(level, box, random, cellX(c[0]), 2, cellZ(c[1]) + 1, loot());
        }

        // --- Мебель и лут по архетипу ---
        furnish(level, box);
        // Hall chests use raw coordinates without SHIFT and stand at x 6 and 18, one block in
        // front of the far wall.
        createChest(level, box, random, 6, 2, RZ1 - 1, loot());
        createChest(level, box, random, 18, 2, RZ1 - 1, loot());

        // Through placeRelative these land at z 29 and 35, hanging under the hall's ceiling at y
        // 7.
        for (int[] g : new int[][]{ {8, 23}, {16, 23}, {8, 29}, {16, 29} })
            placeRelative(level, light, g[0], 6, g[1], box);

        // --- Ядро ---
        BlockPos core = getWorldPos(CORE_X, CORE_Y, CORE_Z);
        // Only the chunk whose box contains the core places it and plans it, so this setup runs
        // once per structure.
        if (box.isInside(core)) {
            // Flag 2 sends the change to clients without updating neighbouring blocks.
            level.setBlock(core, RogueItems.ROGUE_CORE.get().defaultBlockState()
                    .setValue(RogueCoreBlock.ARCHETYPE, archetype.ordinal()), 2);
            if (level.getBlockEntity(core) instanceof RogueCoreBlockEntity be) {
                List<BlockPos> traps = new ArrayList<>();
                List<BlockPos> posts = new ArrayList<>();
                // The farthest dead ends come first in the list, so up to three of the deepest
                // become traps.
                for (int k = 0; k < Math.min(3, dead.size()); k++) {
                    int[] c = dead.get(k);
                    traps.add(getWorldPos(cellX(c[0]), 2, cellZ(c[1])));
                }
                List<int[]> path = maze.path();
                // The middle cell of the route also becomes a trap; for a 7-cell path that is
                // index 3.
                if (path.size() > 2) {
                    int[] mid = path.get(path.size() / 2);
                    traps.add(getWorldPos(cellX(mid[0]), 2, cellZ(mid[1])));
                }
                // Posts sit at one third and two thirds of the path; for 7 cells, indexes 2 and 4.
                for (int k = 1; k <= 2 && path.size() > 3; k++) {
                    int[] c = path.get(path.size() * k / 3);
                    posts.add(getWorldPos(cellX(c[0]), 2, cellZ(c[1])));
                }
                // All positions are converted to world coordinates: a spot two blocks in front of
                // the core, the ruin above the top step, the maze entrance, the hall door, two
                // hall corners and the piece's box corners.
                be.plan(archetype,
                        getWorldPos(CORE_X, CORE_Y, CORE_Z - 2),
                        getWorldPos(11, SURFACE + 1, 3),
                        getWorldPos(STAIR_X, 3, MAZE_Z),
                        getWorldPos(ex, 3, RZ0),
                        getWorldPos(5, 2, RZ0 + 1),
                        getWorldPos(19, 6, RZ1 - 1),
                        new BlockPos(boundingBox.minX(), boundingBox.minY(), boundingBox.minZ()),
                        new BlockPos(boundingBox.maxX(), boundingBox.maxY(), boundingBox.maxZ()),
                        traps, posts);
            }
        }
    }

    private void furnish(WorldGenLevel level, BoundingBox box) {
        // All coordinates below go through placeRelative, so each z is written six lower than
        // where the block ends up; for example, z 22..30 covers the hall's z 28..36.
        switch (archetype) {
            case JEWEL -> {
                // Fills three-high bookshelf walls one block in from each side wall, x 5 and x 19.
                for (int z = 22; z <= 30; z++) for (int y = 2; y <= 4; y++) {
                    placeRelative(level, Blocks.BOOKSHELF.defaultBlockState(), RX0 + 1, y, z, box);
                    placeRelative(level, Blocks.BOOKSHELF.defaultBlockState(), RX1 - 1, y, z, box);
                }
                placeRelative(level, TohsakaItems.JEWEL_WORKBENCH.get().defaultBlockState(), RX0 + 5, 2, 30, box);
                // Gem clusters replace floor blocks at y 1 rather than standing on the floor.
                placeRelative(level, TohsakaItems.GEM_CLUSTER.get().defaultBlockState(), 8, 1, 22, box);
                placeRelative(level, TohsakaItems.GEM_CLUSTER.get().defaultBlockState(), 16, 1, 22, box);
                for (int z = 23; z <= 27; z++) for (int x = 10; x <= 14; x++)
                    placeRelative(level, Blocks.RED_CARPET.defaultBlockState(), x, 2, z, box);
                placeRelative(level, Blocks.LECTERN.defaultBlockState(), 15, 2, 30, box);
            }
            case WORM -> {
                // банки у стен зала
                for (int z : new int[]{ 23, 28 }) {
                    pot(level, box, RX0, z, Direction.EAST);
                    pot(level, box, RX1, z, Direction.WEST);
                }
                // паутина под потолком зала
                for (int[] c : new int[][]{ {5, 21}, {19, 21}, {5, 31}, {19, 31},
                        {10, 25}, {14, 27} }) {
                    placeRelative(level, Blocks.COBWEB.defaultBlockState(), c[0], 6, c[1], box);
                    placeRelative(level, Blocks.COBWEB.defaultBlockState(), c[0], 5, c[1], box);
                }
                // кости на полу
                for (int x = RX0 + 6; x <= RX0 + 10; x += 4)
                    placeRelative(level, Blocks.BONE_BLOCK.defaultBlockState(), x, 2, 24, box);
            }
            case PUPPET -> {
                placeRelative(level, AozakiItems.PUPPET_STAND.get().defaultBlockState(), RX0 + 4, 2, 25, box);
                placeRelative(level, AozakiItems.PUPPET_STAND.get().defaultBlockState(), RX1 - 4, 2, 25, box);
                placeRelative(level, AozakiItems.PUPPET_WORKBENCH.get().defaultBlockState(), RX0 + 5, 2, 30, box);
                placeRelative(level, AozakiItems.TINKER_BENCH.get().defaultBlockState(), RX1 - 5, 2, 30, box);
                // The chains hang two blocks down from the ceiling at y 7.
                for (int[] c : new int[][]{ {10, 23}, {14, 23}, {10, 27}, {14, 27} }) {
                    placeRelative(level, Blocks.CHAIN.defaultBlockState(), c[0], 6, c[1], box);
                    placeRelative(level, Blocks.CHAIN.defaultBlockState(), c[0], 5, c[1], box);
                }
                // верстаки вдоль стены
                for (int z = 22; z <= 28; z += 3)
                    placeRelative(level, Blocks.CRAFTING_TABLE.defaultBlockState(), RX0 + 1, 2, z, box);
            }
        }
    }

    private void placeRelative(WorldGenLevel level, BlockState state, int x, int y, int z, BoundingBox box) {
        // Adds the SHIFT offset to z, so the coordinates in furnish and pot use a frame six blocks
        // north of the hall.
        placeBlock(level, state, x, y, z + SHIFT, box);
    }

    /** Яма из грязевого кирпича у стены с горшком насекомых. */
    private void pot(WorldGenLevel level, BoundingBox box, int x, int z, Direction front) {
        // Only the x step is used: the pit extends along x away from the wall, and side spreads it
        // along z. The front direction must therefore be east or west.
        int dx = front.getStepX();
        BlockState mud = Blocks.MUD_BRICKS.defaultBlockState();
        for (int forward = 0; forward <= 4; forward++) for (int side = -2; side <= 2; side++) {
            int px = x + dx * forward, pz = z + side;
            // The 5 by 5 footprint starts in the wall column (forward 0). Its rim, including the
            // far edge at forward 4, is mud brick from y 0 to 2, one block above the hall floor.
            boolean shell = forward == 0 || forward == 4 || Math.abs(side) == 2;
            if (shell) {
                for (int y = 0; y <= 2; y++) {
                    if (forward == 0 && side == 0 && y == 2) continue; // место под горшок
                    placeRelative(level, mud, px, y, pz, box);
                }
            } else {
                // The 3 by 3 inside sinks one block below the hall floor, with packed mud at y 0
                // and air above it.
                placeRelative(level, Blocks.PACKED_MUD.defaultBlockState(), px, 0, pz, box);
                placeRelative(level, CAVE_AIR, px, 1, pz, box);
                placeRelative(level, CAVE_AIR, px, 2, pz, box);
            }
        }
        // The pot sits in the gap left in the rim at the wall, at floor-top height, facing into
        // the hall.
        placeRelative(level, MagusBlocks.INSECT_POT_1.get().defaultBlockState()
                .setValue(InsectPotBlock.FACING, front), x, 2, z, box);
    }
}
