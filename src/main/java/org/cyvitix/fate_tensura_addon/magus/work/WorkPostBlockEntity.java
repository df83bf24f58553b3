package org.cyvitix.fate_tensura_addon.magus.work;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.Tags;

import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopShells;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;
import org.jetbrains.annotations.Nullable;

/**
 * A mining post: carves a corridor with side branches ahead of itself,
 * follows ore veins it uncovers, and collects the haul into a nearby container.
 */
public class WorkPostBlockEntity extends BlockEntity {
    /** Positions of all currently loaded posts on the server. */
    private static final Set<GlobalPos> LOADED = ConcurrentHashMap.newKeySet();

    /** Corridor depth (blocks) ahead of the post, and branch width. */
    public static final int CORRIDOR = 32;
    /**
     * Length of each side branch in blocks, counted outward from the corridor cell it leaves.
     */
    public static final int BRANCH = 12;
    /**
     * A pair of branches leaves every SPACING-th corridor block. With 32, 12 and 4 there are 8
     * branch points, so the plan holds 32*2 + 8*2*12*2 = 448 cells. Changing any of these
     * constants reorders the plan under a saved Mined index.
     */
    public static final int SPACING = 4;

    @Nullable
    private UUID owner;
    /**
     * Cursor into plan(). Cells skipped as undiggable advance it too, so it counts cells passed,
     * not blocks broken.
     */
    private int mined;
    private final Deque<BlockPos> veins = new ArrayDeque<>();

    /**
     * Built lazily from FACING and never saved, so it is rebuilt after a load or reset().
     */
    @Nullable
    private List<BlockPos> plan;
    /** Whether there is anything to mine right now. */
    private boolean work = true;

    public WorkPostBlockEntity(BlockPos pos, BlockState state) {
        super(MagusBlocks.WORK_POST_BE.get(), pos, state);
    }

    public void setOwner(UUID owner) {
        this.owner = owner;
        this.setChanged();
    }

    @Nullable
    public UUID owner() {
        return this.owner;
    }

    public void reset() {
        this.mined = 0;
        this.veins.clear();
        this.plan = null;
        this.work = true;
        this.setChanged();
    }

    public boolean hasWork() {
        return this.work;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only the server registers posts, because nearest() is only called with a ServerLevel.
        if (this.level != null && !this.level.isClientSide) {
            LOADED.add(GlobalPos.of(this.level.dimension(), this.worldPosition));
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Removing the post on both removal and chunk unload keeps LOADED limited to posts
        // currently in memory.
        if (this.level != null) {
            LOADED.remove(GlobalPos.of(this.level.dimension(), this.worldPosition));
        }
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        if (this.level != null) {
            LOADED.remove(GlobalPos.of(this.level.dimension(), this.worldPosition));
        }
    }

    /** The nearest loaded post of this owner in the level that still has work. */
    @Nullable
    public static WorkPostBlockEntity nearest(ServerLevel level, BlockPos from, UUID owner, double radius) {
        WorkPostBlockEntity best = null;
        // Distances are compared squared. A post exactly at radius is excluded, and among equal
        // distances the first one found wins.
        double bestD = radius * radius;
        for (GlobalPos g : LOADED) {
            if (!g.dimension().equals(level.dimension())) continue;
            double d = g.pos().distSqr(from);
            if (d >= bestD) continue;
            // The block entity is read again, so a position whose post is gone is ignored. A post
            // with no owner never matches.
            if (level.getBlockEntity(g.pos()) instanceof WorkPostBlockEntity post
                    && owner.equals(post.owner) && post.work) {
                best = post;
                bestD = d;
            }
        }
        return best;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, WorkPostBlockEntity post) {
        // Runs once every 100 game ticks. The non-claiming peek still drops undiggable veins and
        // moves past undiggable cells.
        if (!(level instanceof ServerLevel server) || level.getGameTime() % 100 != 11) return;
        // Periodically refresh whether anything is left to mine.
        post.work = post.nextMine(server, false) != null;
    }

    /** The corridor plan: a 2-high strip, every [SPACING] blocks two more
     *  2-high passages branching off. Roots first, closest first. */
    private List<BlockPos> plan() {
        // The cached plan is kept until reset().
        if (this.plan != null) return this.plan;
        List<BlockPos> cells = new ArrayList<>();
        Direction ahead = this.getBlockState().getValue(WorkPostBlock.FACING);
        Direction left = ahead.getCounterClockWise();
        Direction right = ahead.getClockWise();
        for (int i = 1; i <= CORRIDOR; i++) {
            BlockPos c = this.worldPosition.relative(ahead, i);
            cells.add(c);
            cells.add(c.above());
            // Branches start at i = 4, 8, ... 32, on both sides, each 2 high.
            if (i % SPACING == 0) {
                for (Direction side : new Direction[]{left, right}) {
                    for (int j = 1; j <= BRANCH; j++) {
                        BlockPos b = c.relative(side, j);
                        cells.add(b);
                        cells.add(b.above());
                    }
                }
            }
        }
        this.plan = cells;
        return cells;
    }

    /** What the worker may break: solid ground, nothing wet, nothing charged,
     *  not another magus's work. */
    private static boolean diggable(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // A negative destroy speed means unbreakable. Block entities are never broken. Blocks with
        // no collision shape are skipped, as are cells inside a workshop shell.
        return !state.isAir()
                && state.getFluidState().isEmpty()
                && state.getDestroySpeed(level, pos) >= 0.0F
                && !state.hasBlockEntity()
                && !state.getCollisionShape(level, pos).isEmpty()
                && WorkshopShells.ownerOf(level, pos) == null;
    }

    /** The next cell to dig: ore veins first, then the plan in order. Claims it
     *  when [claim] is true. */
    @Nullable
    public BlockPos nextMine(ServerLevel level, boolean claim) {
        // Veins come before the plan. afterMined appends and this takes from the front, so a vein
        // is followed breadth-first.
        while (!this.veins.isEmpty()) {
            BlockPos ore = this.veins.peekFirst();
            if (diggable(level, ore)) {
                if (claim) this.veins.pollFirst();
                return ore;
            }
            // An undiggable vein cell is dropped for good, even when claim is false.
            this.veins.pollFirst();
        }
        List<BlockPos> cells = this.plan();
        while (this.mined < cells.size()) {
            BlockPos cell = cells.get(this.mined);
            if (diggable(level, cell)) {
                if (claim) {
                    this.mined++;
                    this.setChanged();
                }
                return cell;
            }
            // A skipped cell is passed for good, even on a peek, and without setChanged.
            this.mined++;
        }
        return null;
    }

    /** After a dig: seals neighbouring fluids with cobblestone and queues
     *  neighbouring ores as vein cells. */
    public void afterMined(ServerLevel level, BlockPos dug) {
        for (Direction d : Direction.values()) {
            BlockPos n = dug.relative(d);
            BlockState state = level.getBlockState(n);
            // Fluid neighbours with a block entity or inside a workshop shell are left alone. Ores
            // already queued are not added again; contains is a linear scan of the deque.
            if (!state.getFluidState().isEmpty() && !state.hasBlockEntity()
                    && WorkshopShells.ownerOf(level, n) == null) {
                level.setBlockAndUpdate(n, Blocks.COBBLESTONE.defaultBlockState());
            } else if (state.is(Tags.Blocks.ORES) && !this.veins.contains(n)) {
                this.veins.addLast(n.immutable());
            }
        }
    }

    /** The first real inventory around the post, if one was built. */
    @Nullable
    public Container output(ServerLevel level) {
        // Scans a 5x3x5 box centred on the post and returns the first container in iteration
        // order.
        for (BlockPos p : BlockPos.betweenClosed(
                this.worldPosition.offset(-2, -1, -2),
                this.worldPosition.offset(2, 1, 2))) {
            if (level.getBlockEntity(p) instanceof Container container
                    && !(level.getBlockEntity(p) instanceof WorkPostBlockEntity)) {
                return container;
            }
        }
        return null;
    }

    /** Puts the haul into the container around the post, spilling the
     *  rest over the post. */
    public void deliver(ServerLevel level, List<ItemStack> stacks) {
        Container chest = this.output(level);
        for (ItemStack stack : stacks) {
            // left is the caller's stack itself, so merging shrinks the stacks in the list passed
            // in.
            ItemStack left = stack;
            if (chest != null) {
                for (int i = 0; i < chest.getContainerSize() && !left.isEmpty(); i++) {
                    ItemStack in = chest.getItem(i);
                    if (in.isEmpty()) {
                        // An empty slot takes the whole remainder in one go.
                        chest.setItem(i, left.copy());
                        left = ItemStack.EMPTY;
                    } else if (ItemStack.isSameItemSameComponents(in, left)
                            && in.getCount() < in.getMaxStackSize()) {
                        int move = Math.min(left.getCount(), in.getMaxStackSize() - in.getCount());
                        in.grow(move);
                        left.shrink(move);
                    }
                }
                chest.setChanged();
            }
            // Anything left over is spawned centred over the post, one block above its base.
            if (!left.isEmpty()) {
                ItemEntity dropped = new ItemEntity(level,
                        this.worldPosition.getX() + 0.5, this.worldPosition.getY() + 1.0,
                        this.worldPosition.getZ() + 0.5, left);
                level.addFreshEntity(dropped);
            }
        }
    }

    public Component status() {
        return Component.translatable("fate_tensura_addon.work_post.status.mine",
                this.mined, this.plan().size(), this.veins.size()).withStyle(ChatFormatting.GRAY);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (this.owner != null) tag.putUUID("Owner", this.owner);
        tag.putInt("Mined", this.mined);
        // Neither the plan nor work is saved. work starts true after a load until the next
        // refresh.
        tag.putLongArray("Veins", this.veins.stream().mapToLong(BlockPos::asLong).toArray());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        // Missing tags load as 0 and an empty vein queue.
        this.mined = tag.getInt("Mined");
        this.veins.clear();
        for (long l : tag.getLongArray("Veins")) this.veins.addLast(BlockPos.of(l));
    }
}
