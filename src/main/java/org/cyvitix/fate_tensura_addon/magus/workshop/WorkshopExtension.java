/*
 * Defines the three workshop extensions and the server-side garden work that uses them. An
 * extension's working box comes from its tier blueprint's footprint, and nextCrop walks the garden
 * blueprint's soil and ground slots to pick one job, preferring a harvest over tending over
 * sowing. seedFor and crystal search the chests gathered by stores, which scans loaded chunks
 * around every built extension and the home; take=false only checks, take=true consumes. deliver
 * pours harvested stacks into those same chests and drops whatever does not fit.
 */
package org.cyvitix.fate_tensura_addon.magus.workshop;

import io.github.manasmods.tensura.block.HipokuteGrass;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.cyvitix.fate_tensura_addon.block.steam.WorkingStationBlockEntity;
import org.jetbrains.annotations.Nullable;

/**
 * The extensions a workshop can be built out with: a garden, stables and a forge.
 * Each has its own blueprint per tier (see {@link WorkshopBlueprint#extension}).
 */
public enum WorkshopExtension {
    GARDEN,
    STABLES,
    FORGE;

    /** The highest extension tier. */
    public static final int MAX_TIER = 3;

    /** Herd size allowed at each tier. */
    public static final int[] HERD = {0, 8, 12, 24};

    /**
     * Lower-cases with Locale.ROOT, so FORGE gives "forge" whatever the server's default locale
     * is.
     */
    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }

    public WorkshopBlueprint blueprint(int tier) {
        return WorkshopBlueprint.extension(this, tier);
    }

    /** The extent to work in: the footprint widened by one block and raised by two. */
    public AABB area(BlockPos core, Direction front, int tier) {
        // inflate grows both sides of each axis, so a 5×5 footprint becomes 7×7 and the box also
        // gains two blocks below as well as above.
        return blueprint(tier).bounds(core, front).inflate(1.0, 2.0, 1.0);
    }

    /** The next crop to handle: harvest it, tend it, or sow it into the soil. */
    public record CropJob(BlockPos pos, boolean sow, boolean tend) {}

    /**
     * Age at which ripe() counts Hipokute grass as ripe; below it nextCrop may offer the grass for
     * tending instead.
     */
    public static final int HIPOKUTE_GROWN = 2;

    public static boolean hipokute(BlockState state) {
        return state.getBlock() instanceof HipokuteGrass;
    }

    /** Is a block standing inside any workshop's garden? */
    public static boolean inGarden(ServerLevel level, BlockPos pos) {
        // Entries store their dimension as the string form of the dimension key, so the comparison
        // is done on strings.
        String dim = level.dimension().location().toString();
        for (Workshops.Entry entry : Workshops.all(level.getServer())) {
            if (!entry.dimension().equals(dim)) continue;
            // Cheap cut-off: cores more than 96 blocks away (squared 9216) are skipped before any
            // block-entity lookup.
            if (entry.core().distSqr(pos) > 96 * 96) continue;
            // Entries whose core position holds no workshop core block entity are ignored.
            if (!(level.getBlockEntity(entry.core()) instanceof WorkshopCoreBlockEntity core)) continue;
            if (core.extensionTier(GARDEN) > 0
                    && GARDEN.area(entry.core(), core.front(), core.extensionTier(GARDEN)).contains(pos.getCenter())) {
                return true;
            }
        }
        return false;
    }

    /** The nearest crop in the garden that needs a hand: ripe ones first, then tending, then sowing. */
    @Nullable
    public static CropJob nextCrop(ServerLevel level, WorkshopCoreBlockEntity core, BlockPos near) {
        int tier = core.extensionTier(GARDEN);
        // Without a garden there is no job at all.
        if (tier <= 0) return null;
        WorkshopBlueprint bp = GARDEN.blueprint(tier);
        CropJob best = null;
        CropJob sow = null;
        CropJob tend = null;
        double bestD = Double.MAX_VALUE;
        double sowD = Double.MAX_VALUE;
        double tendD = Double.MAX_VALUE;
        List<Container> stores = null;
        for (WorkshopBlueprint.Slot slot : bp.slots()) {
            if (slot.part() != WorkshopBlueprint.Part.SOIL && slot.part() != WorkshopBlueprint.Part.GROUND) continue;
            BlockPos bed = bp.worldPos(core.getBlockPos(), core.front(), slot);
            BlockPos crop = bed.above();
            // The distance from the crop spot is used for all three job kinds, and also for the
            // block above it, so a tall plant's top ranks the same as its base.
            double d = crop.distSqr(near);
            // Tall plants may be ripe at the block above the bed as well.
            for (BlockPos p : new BlockPos[]{crop, crop.above()}) {
                // Strict less-than: on equal distance the slot that comes first in blueprint order
                // wins.
                if (d < bestD && ripe(level, p, level.getBlockState(p))) {
                    best = new CropJob(p.immutable(), false, false);
                    bestD = d;
                }
            }
            BlockState over = level.getBlockState(crop);
            if (hipokute(over)) {
                // Unripe Hipokute grass is tended once the core allows it; it is never sown over.
                if (d < tendD && !ripe(level, crop, over) && core.hipokuteReady(crop)) {
                    tend = new CropJob(crop.immutable(), false, true);
                    tendD = d;
                }
                // A spot holding Hipokute grass is never considered for sowing, ripe or not.
                continue;
            }
            // Sowing needs a replaceable, fluid-free spot that is not ripe, over a bed its slot
            // part accepts.
            if (d < sowD && over.canBeReplaced() && over.getFluidState().isEmpty()
                    && !ripe(level, crop, over)
                    && slot.part().accepts(level, bed, level.getBlockState(bed))) {
                // Chests are scanned lazily, at most once per call and only when some spot could
                // be sown.
                if (stores == null) stores = stores(level, core);
                // take=false only proves a seed (and for Hipokute a crystal) exists; nothing
                // leaves the chests here.
                if (seedFor(level, stores, crop, false) != null) {
                    sow = new CropJob(crop.immutable(), true, false);
                    sowD = d;
                }
            }
        }
        // Harvest first, then tending, then sowing.
        return best != null ? best : tend != null ? tend : sow;
    }

    public static boolean ripe(ServerLevel level, BlockPos p, BlockState state) {
        Block block = state.getBlock();
        if (block instanceof CropBlock crop) return crop.isMaxAge(state);
        // Nether wart and sweet berry bushes reach age 3 at full growth, so 3 means ready.
        if (block instanceof NetherWartBlock) return state.getValue(NetherWartBlock.AGE) >= 3;
        if (block instanceof SweetBerryBushBlock) return state.getValue(SweetBerryBushBlock.AGE) >= 3;
        if (block instanceof HipokuteGrass grass) return grass.getAge(state) >= HIPOKUTE_GROWN;
        // Melon and pumpkin blocks are always ripe: the block itself is the harvest.
        if (state.is(Blocks.MELON) || state.is(Blocks.PUMPKIN)) return true;
        if (block instanceof SugarCaneBlock || block instanceof CactusBlock) {
            // For a two-high cane the bottom block is not ripe and the top one is, so harvesting
            // leaves the base standing.
            return level.getBlockState(p.below()).is(block); // only the part above the bottom block
        }
        return false;
    }

    /** A seed from the stores that can grow at this spot; Hipokute grass also needs a magic crystal. */
    @Nullable
    public static BlockState seedFor(ServerLevel level, List<Container> stores, BlockPos pos, boolean take) {
        // The block under the spot decides which kind of seed fits: farmland takes crops, anything
        // else takes other plants.
        boolean farmland = level.getBlockState(pos.below()).is(Blocks.FARMLAND);
        for (Container store : stores) {
            for (int i = 0; i < store.getContainerSize(); i++) {
                ItemStack stack = store.getItem(i);
                if (!(stack.getItem() instanceof BlockItem item)) continue;
                Block block = item.getBlock();
                boolean hipokute = block instanceof HipokuteGrass;
                // Farmland takes crops, stems and Hipokute grass; other ground takes bush plants.
                boolean crop = block instanceof CropBlock || block instanceof StemBlock || hipokute;
                boolean plant = (block instanceof BushBlock && !hipokute
                        && !(block instanceof SaplingBlock) && !(block instanceof FlowerBlock))
                        || block instanceof SugarCaneBlock;
                // Example: wheat seeds over grass are skipped as a crop off farmland, while sweet
                // berries over grass pass as a bush plant.
                if (!(farmland ? crop : !crop && plant)) continue;
                BlockState state = block.defaultBlockState();
                // The plant's default state must be able to stand on this spot, or the next slot
                // is tried.
                if (!state.canSurvive(level, pos)) continue;
                // Without a crystal the Hipokute item is skipped and the search goes on to other
                // slots; with take=true the crystal is spent before the seed.
                if (hipokute && !crystal(stores, take)) continue;
                if (take) {
                    // Shrinks the stack held in the chest directly and marks the chest changed so
                    // the change is saved.
                    stack.shrink(1);
                    store.setChanged();
                }
                return state;
            }
        }
        return null;
    }

    /**
     * Stops at the first stack matching the magic-crystal ingredient, taking one item from it when
     * take is true.
     */
    private static boolean crystal(List<Container> stores, boolean take) {
        for (Container store : stores) {
            for (int i = 0; i < store.getContainerSize(); i++) {
                ItemStack stack = store.getItem(i);
                if (stack.isEmpty() || !WorkingStationBlockEntity.MAGIC_CRYSTALS.test(stack)) continue;
                if (take) {
                    stack.shrink(1);
                    store.setChanged();
                }
                return true;
            }
        }
        return false;
    }

    /** Every store the workshop may touch: its extensions' areas and the home itself. */
    public static List<Container> stores(ServerLevel level, WorkshopCoreBlockEntity core) {
        List<Container> found = new ArrayList<>();
        // Each extension with a tier above zero adds the chests inside its working box.
        for (WorkshopExtension kind : values()) {
            int tier = core.extensionTier(kind);
            if (tier > 0) collect(level, kind.area(core.getBlockPos(), core.front(), tier), found);
        }
        // The home part always uses the grade-1 blueprint's interior, widened by one block,
        // whatever grade the workshop has.
        collect(level, WorkshopBlueprint.forGrade(1).interior(core.getBlockPos()).inflate(1.0), found);
        return found;
    }

    private static void collect(ServerLevel level, AABB box, List<Container> into) {
        // Converts the box to chunk coordinates by flooring and shifting by four; for example x
        // from -3.0 to 20.0 covers chunks -1 to 1.
        for (int cx = (int) Math.floor(box.minX) >> 4; cx <= (int) Math.floor(box.maxX) >> 4; cx++)
            for (int cz = (int) Math.floor(box.minZ) >> 4; cz <= (int) Math.floor(box.maxZ) >> 4; cz++) {
                // Chunks that are not loaded are skipped, so the scan never loads chunks.
                if (!level.hasChunk(cx, cz)) continue;
                for (BlockEntity be : level.getChunk(cx, cz).getBlockEntities().values()) {
                    if (!isStore(be) || !box.contains(be.getBlockPos().getCenter())) continue;
                    // Overlapping boxes can reach the same chest twice, so each is added only
                    // once.
                    if (!into.contains(be)) into.add((Container) be);
                }
            }
    }

    /**
     * Only chest block entities count as stores.
     */
    public static boolean isStore(BlockEntity be) {
        return be instanceof ChestBlockEntity;
    }

    /** Pour drops into the workshop's stores, spilling the remainder at the given position. */
    public static void deliver(ServerLevel level, WorkshopCoreBlockEntity core, List<ItemStack> stacks, BlockPos at) {
        List<Container> stores = stores(level, core);
        for (ItemStack stack : stacks) {
            // Works on a copy so the caller's stacks are not changed.
            ItemStack left = stack.copy();
            for (Container store : stores) {
                for (int i = 0; i < store.getContainerSize() && !left.isEmpty(); i++) {
                    // Slots that refuse this item are passed over.
                    if (!store.canPlaceItem(i, left)) continue;
                    ItemStack in = store.getItem(i);
                    if (in.isEmpty()) {
                        // An empty slot takes the whole remainder in one go.
                        store.setItem(i, left.copy());
                        left = ItemStack.EMPTY;
                    } else if (ItemStack.isSameItemSameComponents(in, left) && in.getCount() < in.getMaxStackSize()) {
                        // Example: 10 items into a slot holding 60 of 64 moves 4 and leaves 6 for
                        // the next slot.
                        int move = Math.min(left.getCount(), in.getMaxStackSize() - in.getCount());
                        in.grow(move);
                        left.shrink(move);
                    }
                }
                // Every visited chest is marked changed, even when nothing was moved into it.
                store.setChanged();
                if (left.isEmpty()) break;
            }
            if (!left.isEmpty()) {
                // What no chest could hold is spawned as an item at the centre of the given block.
                level.addFreshEntity(new ItemEntity(level,
                        at.getX() + .5, at.getY() + .5, at.getZ() + .5, left));
            }
        }
    }
}
