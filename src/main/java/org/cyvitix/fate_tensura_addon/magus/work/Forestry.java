/*
 * Finds natural trees around a workshop core, fells them, replants saplings and hands the harvest
 * to the workshop's extensions. `survey()` caches, per core for 600 ticks, the bases of trees
 * found by a column scan, together with the reserved planting boxes. `nextTree()` picks the
 * nearest surveyed base that still holds a log and is not in `SKIPPED`. `fell()` flood-fills the
 * logs through `treeAt()`, then the connected natural leaves, gathers drops and loose items,
 * replants through `replant()`/`plant()`, and delivers the merged stacks. `fell()` then drops the
 * core's survey so the next lookup rescans. Both maps are static and shared by all cores.
 */
package org.cyvitix.fate_tensura_addon.magus.work;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopBlueprint;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopCoreBlockEntity;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopExtension;
import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopShells;
import org.jetbrains.annotations.Nullable;

/**
 * Finds natural trees around a workshop core, fells them, replants saplings outside the castle's reserved areas and delivers the harvest to the workshop.
 */
public final class Forestry {
    private Forestry() {
    }

    /**
     * Horizontal half-width of the survey square: 2*64+1 = 129 columns on each axis. The same
     * value is also used as the vertical padding of the ground and reserved boxes.
     */
    public static final int RADIUS = 64;
    //margin kept free of saplings around each enclosure
    public static final int MARGIN = 6;
    /**
     * Caps on the log and leaf flood fills, so a huge or player-built structure cannot make one
     * felling unbounded.
     */
    private static final int MAX_LOGS = 256;
    private static final int MAX_LEAVES = 1024;

    /**
     * `trees` are the base log positions and `reserved` the no-planting boxes, both taken in the
     * same scan.
     */
    private record Survey(long at, List<BlockPos> trees, List<AABB> reserved) {
    }

    /**
     * Keyed like the other per-core caches, by dimension id plus the core's packed position.
     */
    private static final Map<String, Survey> SURVEYS = new HashMap<>();
    //tree bases that are skipped until the stored game time
    private static final Map<Long, Long> SKIPPED = new HashMap<>();

    /**
     * Nearest surveyed tree base to {@code near}, or null.
     */
    @Nullable
    public static BlockPos nextTree(ServerLevel level, WorkshopCoreBlockEntity core, BlockPos near) {
        Survey survey = survey(level, core);
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        // Expired skips are purged on each call before the search; an entry expires once its
        // stored time is at or below the current tick.
        long now = level.getGameTime();
        SKIPPED.values().removeIf(t -> t <= now);
        for (BlockPos base : survey.trees()) {
            // The survey can be up to 600 ticks old, so each base is checked again for a log and
            // against the skip list.
            if (!level.getBlockState(base).is(BlockTags.LOGS) || SKIPPED.containsKey(base.asLong())) {
                continue;
            }
            double d = base.distSqr(near);
            if (d < bestD) {
                bestD = d;
                best = base;
            }
        }
        return best;
    }

    private static Survey survey(ServerLevel level, WorkshopCoreBlockEntity core) {
        String key = key(level, core);
        Survey old = SURVEYS.get(key);
        // A survey younger than 600 ticks is reused as is.
        if (old != null && level.getGameTime() - old.at() < 600) {
            return old;
        }
        BlockPos c = core.getBlockPos();
        List<AABB> grounds = grounds(core);
        List<BlockPos> trees = new ArrayList<>();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Visits 129*129 = 16641 columns around the core.
        for (int x = c.getX() - RADIUS; x <= c.getX() + RADIUS; x++) {
            for (int z = c.getZ() - RADIUS; z <= c.getZ() + RADIUS; z++) {
                // Shifting by 4 gives the chunk coordinate (x=-1 lands in chunk -1). Columns in
                // chunks that are not loaded are skipped rather than loaded.
                if (!level.hasChunk(x >> 4, z >> 4)) {
                    continue;
                }
                // This heightmap ignores leaves and gives the first free y above the top blocking
                // block, so `top` is that block. Only columns topped by a log count as trees.
                int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                p.set(x, top, z);
                if (!level.getBlockState(p).is(BlockTags.LOGS)) {
                    continue;
                }
                //walk down the trunk to its base
                while (level.getBlockState(p.below()).is(BlockTags.LOGS) && p.getY() > top - 40) {
                    p.move(Direction.DOWN);
                }
                // A base counts only if it stands on a dirt-tagged block, no shell owns it, and it
                // lies outside the built grounds.
                if (level.getBlockState(p.below()).is(BlockTags.DIRT)
                        && WorkshopShells.ownerOf(level, p) == null
                        && grounds.stream().noneMatch(b -> b.contains(p.getCenter()))) {
                    trees.add(p.immutable());
                }
            }
        }
        Survey survey = new Survey(level.getGameTime(), trees, reserved(core));
        SURVEYS.put(key, survey);
        return survey;
    }

    private static String key(ServerLevel level, WorkshopCoreBlockEntity core) {
        return level.dimension().location() + "@" + core.getBlockPos().asLong();
    }

    /**
     * Footprints of the built grades and extensions; trees inside them are not felled.
     */
    private static List<AABB> grounds(WorkshopCoreBlockEntity core) {
        List<AABB> boxes = new ArrayList<>();
        // Only grades already reached, capped at 4; a core at grade 0 adds no grade boxes. Each
        // box keeps its horizontal footprint and is stretched 64 blocks up and down.
        for (int grade = 1; grade <= Math.min(core.grade(), 4); grade++) {
            boxes.add(WorkshopBlueprint.forGrade(grade)
                    .bounds(core.getBlockPos(), core.front())
                    .inflate(0.0, RADIUS, 0.0));
        }
        for (WorkshopExtension kind : WorkshopExtension.values()) {
            int tier = core.extensionTier(kind);
            // Only extensions that are built (tier above 0) protect their trees.
            if (tier > 0) {
                boxes.add(kind.area(core.getBlockPos(), core.front(), tier).inflate(0.0, RADIUS, 0.0));
            }
        }
        return boxes;
    }

    /**
     * Skips the tree at {@code base} for the next 6000 ticks.
     */
    public static void skip(ServerLevel level, BlockPos base) {
        // For example, skipping at tick 1000 hides the base until tick 7000, when `nextTree()`
        // purges the entry.
        SKIPPED.put(base.asLong(), level.getGameTime() + 6000);
    }

    /**
     * Areas where no sapling is planted: every grade's footprint and every extension's area, with a margin.
     */
    private static List<AABB> reserved(WorkshopCoreBlockEntity core) {
        BlockPos c = core.getBlockPos();
        Direction front = core.front();
        List<AABB> boxes = new ArrayList<>();
        // All four grades are reserved regardless of the core's current grade, each widened by
        // `MARGIN` blocks horizontally.
        for (int grade = 1; grade <= 4; grade++) {
            boxes.add(WorkshopBlueprint.forGrade(grade).bounds(c, front).inflate(MARGIN, RADIUS, MARGIN));
        }
        //extensions are reserved at tier 3, whether built or not
        for (WorkshopExtension kind : WorkshopExtension.values()) {
            boxes.add(kind.area(c, front, 3).inflate(MARGIN, RADIUS, MARGIN));
        }
        return boxes;
    }

    @Nullable
    private static Set<BlockPos> treeAt(ServerLevel level, BlockPos base) {
        Set<BlockPos> logs = new HashSet<>();
        ArrayDeque<BlockPos> open = new ArrayDeque<>();
        open.add(base);
        logs.add(base);
        boolean leafy = false;
        while (!open.isEmpty() && logs.size() < MAX_LOGS) {
            BlockPos at = open.poll();
            for (BlockPos n : BlockPos.betweenClosed(at.offset(-1, 0, -1), at.offset(1, 1, 1))) {
                BlockState s = level.getBlockState(n);
                if (s.is(BlockTags.LOGS) && !logs.contains(n) && WorkshopShells.ownerOf(level, n) == null) {
                    // `betweenClosed` reuses one mutable position, so a copy must be stored before
                    // it is kept.
                    BlockPos imm = n.immutable();
                    logs.add(imm);
                    open.add(imm);
                } else if (s.getBlock() instanceof LeavesBlock && !s.getValue(LeavesBlock.PERSISTENT)) {
                    leafy = true;
                }
            }
        }
        return leafy ? logs : null;
    }

    /**
     * Fells the tree rooted at {@code base}: its logs and the natural leaves connected to them. Drops and loose items nearby are collected, a sapling is replanted from the drops or the workshop's stores, and the rest is delivered to the workshop.
     *
     * @return logs taken down, or 0 if it was not a tree
     */
    public static int fell(ServerLevel level, WorkshopCoreBlockEntity core, BlockPos base, LivingEntity cutter) {
        // A null from `treeAt()` means no natural leaves were found, so nothing is felled.
        Set<BlockPos> logs = treeAt(level, base);
        if (logs == null) {
            return 0;
        }
        // A throwaway iron axe serves as the tool for drop calculation, so log drops are worked
        // out as if cut with an axe.
        ItemStack axe = new ItemStack(Items.IRON_AXE);
        List<ItemStack> drops = new ArrayList<>();
        Set<BlockPos> leaves = new HashSet<>();
        // Leaf fill starts from every log and uses the six face neighbours. It takes only natural
        // leaves whose distance is below 7, that is, leaves still held by a log.
        ArrayDeque<BlockPos> open = new ArrayDeque<>(logs);
        while (!open.isEmpty() && leaves.size() < MAX_LEAVES) {
            BlockPos at = open.poll();
            for (Direction d : Direction.values()) {
                BlockPos n = at.relative(d);
                if (leaves.contains(n) || logs.contains(n)) {
                    continue;
                }
                BlockState s = level.getBlockState(n);
                if (s.getBlock() instanceof LeavesBlock
                        && !s.getValue(LeavesBlock.PERSISTENT)
                        && s.getValue(LeavesBlock.DISTANCE) < 7) {
                    leaves.add(n);
                    open.add(n);
                }
            }
        }
        for (BlockPos log : logs) {
            BlockState s = level.getBlockState(log);
            // Drops are computed before the block is destroyed, while its state and block entity
            // still exist.
            drops.addAll(Block.getDrops(s, level, log, level.getBlockEntity(log), cutter, axe));
            //drops were collected above - destroy without dropping
            level.destroyBlock(log, false, cutter);
        }
        for (BlockPos leaf : leaves) {
            BlockState s = level.getBlockState(leaf);
            // Leaves are rolled with no tool, so they give their ordinary hand-broken drops, such
            // as saplings.
            drops.addAll(Block.getDrops(s, level, leaf, null, cutter, ItemStack.EMPTY));
            level.setBlock(leaf, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        //loose items around the base join the harvest
        AABB around = new AABB(base).inflate(5.0, 2.0, 5.0);
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, around, Entity::isAlive)) {
            // The stack is copied before the entity is discarded, so the harvest does not hold the
            // removed entity's item.
            drops.add(item.getItem().copy());
            item.discard();
        }
        // Replanting runs before delivery, so a sapling planted from the drops is shrunk out of
        // them first; `merge()` then skips the emptied stack.
        replant(level, core, base, drops);
        WorkshopExtension.deliver(level, core, merge(drops), base);
        // The tree is gone, so the cached survey is dropped and the next `nextTree()` rescans.
        SURVEYS.remove(key(level, core));
        // Counts every log in the filled set, the base included.
        return logs.size();
    }

    private static void replant(ServerLevel level, WorkshopCoreBlockEntity core, BlockPos spot, List<ItemStack> drops) {
        // The spot is the felled base, normally air by now. Planting needs it to be both inside
        // the allowed area and replaceable.
        if (!mayPlant(level, core, spot) || !level.getBlockState(spot).canBeReplaced()) {
            return;
        }
        for (ItemStack stack : drops) {
            if (plant(level, spot, stack)) {
                return;
            }
        }
        // Drops are tried first. Only if none of them can be planted are the workshop's store
        // slots searched in order.
        for (Container store : WorkshopExtension.stores(level, core)) {
            for (int i = 0; i < store.getContainerSize(); i++) {
                if (plant(level, spot, store.getItem(i))) {
                    // `plant()` shrank the store's slot in place, so the store is marked changed.
                    store.setChanged();
                    return;
                }
            }
        }
    }

    private static boolean plant(ServerLevel level, BlockPos spot, ItemStack stack) {
        // Only block items whose block is a sapling qualify; any other item returns false so the
        // caller tries the next stack.
        if (stack.isEmpty()
                || !(stack.getItem() instanceof BlockItem item)
                || !(item.getBlock() instanceof SaplingBlock)) {
            return false;
        }
        BlockState sapling = item.getBlock().defaultBlockState();
        // `canSurvive` checks the ground under the spot, so a sapling that would pop off is not
        // placed.
        if (!sapling.canSurvive(level, spot)) {
            return false;
        }
        level.setBlockAndUpdate(spot, sapling);
        // Shrinks the passed stack itself, which is how the planted sapling is removed from the
        // drops or the store slot.
        stack.shrink(1);
        return true;
    }

    /**
     * Whether {@code pos} is inside the survey radius and outside every reserved area.
     */
    public static boolean mayPlant(ServerLevel level, WorkshopCoreBlockEntity core, BlockPos pos) {
        BlockPos c = core.getBlockPos();
        // Checks each horizontal axis separately and ignores height. For example, with the core at
        // x=100, a position at x=165 is 65 away and refused.
        if (Math.abs(pos.getX() - c.getX()) > RADIUS || Math.abs(pos.getZ() - c.getZ()) > RADIUS) {
            return false;
        }
        // Reading the reserved boxes goes through `survey()`, so a stale cache here triggers a
        // full rescan.
        for (AABB box : survey(level, core).reserved()) {
            if (box.contains(pos.getCenter())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Packs stacks of the same item and components into as few stacks as possible, filling each up
     * to its max size. Input stacks are shrunk as they are moved, and whatever is left is added as
     * a copy. For example, two stacks of 40 oak logs with a max of 64: the first is copied as 40.
     * The second moves min(40, 24) = 24 in, making 64, and its remaining 16 is added as a new
     * stack.
     */
    private static List<ItemStack> merge(List<ItemStack> stacks) {
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack s : stacks) {
            if (s.isEmpty()) {
                continue;
            }
            boolean merged = false;
            for (ItemStack o : out) {
                if (ItemStack.isSameItemSameComponents(o, s) && o.getCount() < o.getMaxStackSize()) {
                    int move = Math.min(s.getCount(), o.getMaxStackSize() - o.getCount());
                    o.grow(move);
                    s.shrink(move);
                    if (s.isEmpty()) {
                        merged = true;
                        break;
                    }
                }
            }
            if (!merged && !s.isEmpty()) {
                out.add(s.copy());
            }
        }
        return out;
    }
}
