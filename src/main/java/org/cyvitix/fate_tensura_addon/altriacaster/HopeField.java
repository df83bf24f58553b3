/*
 * Keeps a list of active flower fields in world saved data. start precomputes the columns inside a
 * circle, nearest to the center first, and tells players in that dimension the field's timing.
 * Each server tick, tick plants a growing share of those columns and sends drifting petals until
 * the end time, then restores the recorded blocks in batches. plant and set record every changed
 * position with its previous block state id, in parallel lists. Only those records survive a save,
 * so loaded fields go straight to restoring.
 */
package org.cyvitix.fate_tensura_addon.altriacaster;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.PinkPetalsBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.network.PacketDistributor;

import org.cyvitix.fate_tensura_addon.network.AltriaCasterPayloads;
import org.cyvitix.fate_tensura_addon.registry.particle.AllParticles;

/**
 * Temporary flower fields: flowers spread outward from a center, petals drift, and when a
 * field ends the replaced blocks are restored. Placed blocks are saved so that a field
 * still standing at shutdown is reverted after loading.
 */
public final class HopeField extends SavedData {
    /**
     * Times are absolute game ticks. placed and originals are parallel: index i of originals holds
     * the state id that was at position i of placed.
     */
    private static final class Field {
        ResourceKey<Level> dim;
        BlockPos center;
        int radius;
        long start;
        long spread;
        long end;
        /**
         * Index of the next column in columns to plant. Columns below it have already been tried.
         */
        int next;
        /**
         * Packed x/z positions with y set to 0. plant finds the surface height itself.
         */
        final List<Long> columns = new ArrayList<>();
        final List<Long> placed = new ArrayList<>();
        final List<Integer> originals = new ArrayList<>();
    }

    private final List<Field> fields = new ArrayList<>();

    /**
     * Stored in the overworld's data storage for all dimensions. Each field carries its own
     * dimension key.
     */
    public static HopeField get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(HopeField::new, HopeField::load, null), "fate_tensura_addon_hope_fields");
    }

    /**
     * spread and life are tick offsets from now: flowers finish spreading at start+spread, and
     * restoring begins at start+life.
     */
    public void start(ServerLevel level, BlockPos center, int radius, int spread, int life) {
        Field f = new Field();
        f.dim = level.dimension();
        f.center = center;
        f.radius = radius;
        f.start = level.getGameTime();
        f.spread = f.start + spread;
        f.end = f.start + life;
        // Columns inside the circle, nearest to the center first.
        List<long[]> cols = new ArrayList<>();
        // Keeps points with x²+z² ≤ radius². Radius 2 gives 13 columns: the center, then four each
        // at squared distances 1, 2 and 4.
        for (int x = -radius; x <= radius; x++) for (int z = -radius; z <= radius; z++) {
            if (x * x + z * z <= radius * radius) cols.add(new long[]{x * x + z * z,
                    BlockPos.asLong(center.getX() + x, 0, center.getZ() + z)});
        }
        // Sorted by squared distance so planting grows outward from the center.
        cols.sort((a, b) -> Long.compare(a[0], b[0]));
        for (long[] c : cols) f.columns.add(Long.valueOf(c[1]));
        fields.add(f);
        setDirty();
        PacketDistributor.sendToPlayersInDimension(level,
                new AltriaCasterPayloads.HopeSky(level.dimension().location(), center, radius, f.start, f.spread, f.end));
    }

    public void tick(MinecraftServer server) {
        if (fields.isEmpty()) return;
        Iterator<Field> it = fields.iterator();
        while (it.hasNext()) {
            Field f = it.next();
            ServerLevel level = server.getLevel(f.dim);
            // Fields in a dimension that is not loaded are kept and retried on a later tick.
            if (level == null) continue;
            long now = level.getGameTime();
            if (now >= f.end) {
                // Restore up to 120 blocks per tick, newest first, where our flower still stands.
                int n = 0;
                // At most 120 restores per tick, so 300 recorded blocks take three ticks. Removing
                // from the end keeps placed and originals aligned.
                while (!f.placed.isEmpty() && n++ < 120) {
                    int i = f.placed.size() - 1;
                    BlockPos pos = BlockPos.of(f.placed.remove(i));
                    int original = f.originals.remove(i);
                    // A position that no longer holds one of the field's flowers keeps its current
                    // block.
                    if (flower(level.getBlockState(pos))) level.setBlock(pos, Block.stateById(original), 2);
                }
                // The field is dropped only after its last recorded block has been handled.
                if (f.placed.isEmpty()) it.remove();
                setDirty();
                continue;
            }

            // reach is the fraction of spread time elapsed. A zero spread is clamped to 1 to avoid
            // dividing by zero.
            double reach = now >= f.spread ? 1.0 : (double) (now - f.start) / Math.max(1, f.spread - f.start);
            // Squaring reach makes planting start slowly. Halfway through spreading, a quarter of
            // the columns are planted.
            int target = (int) (f.columns.size() * Math.min(1.0, reach * reach));
            while (f.next < target) plant(level, f, BlockPos.of(f.columns.get(f.next++)));
            petals(level, f, now, reach);
            setDirty();
        }
    }

    private static boolean flower(BlockState s) {
        return s.is(Blocks.PINK_PETALS) || s.is(Blocks.ALLIUM) || s.is(Blocks.PINK_TULIP)
                || s.is(Blocks.LILAC) || s.is(Blocks.PEONY) || s.is(Blocks.OXEYE_DAISY);
    }

    /**
     * Depends only on the coordinates, so a given column always gets the same flower choice.
     */
    private static int hash(int x, int z) {
        int h = x * 73856093 ^ z * 83492791;
        return Math.abs(h ^ h >>> 13);
    }

    private void plant(ServerLevel level, Field f, BlockPos column) {
        int x = column.getX(), z = column.getZ();
        BlockPos at = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
        // Columns whose surface is more than 8 blocks above or below the center are skipped.
        if (Math.abs(at.getY() - f.center.getY()) > 8) return;
        BlockPos below = at.below();
        if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) return;
        BlockState here = level.getBlockState(at);
        // Only air or replaceable blocks with no fluid and no block entity are overwritten.
        if ((!here.isAir() && !here.canBeReplaced()) || !here.getFluidState().isEmpty() || level.getBlockEntity(at) != null) return;

        // Of 100 buckets: 0–57 pink petals, 58–69 allium, 70–79 pink tulip, 80–84 lilac, 85–89
        // peony, 90–93 oxeye daisy, and 94–99 stay bare.
        int h = hash(x, z) % 100;
        BlockState put;
        boolean tall = false;
        if (h < 58) put = Blocks.PINK_PETALS.defaultBlockState()
                .setValue(PinkPetalsBlock.AMOUNT, 1 + hash(z, x) % 4)
                .setValue(PinkPetalsBlock.FACING, Direction.Plane.HORIZONTAL.getRandomDirection(level.random));
        else if (h < 70) put = Blocks.ALLIUM.defaultBlockState();
        else if (h < 80) put = Blocks.PINK_TULIP.defaultBlockState();
        else if (h < 85) { put = Blocks.LILAC.defaultBlockState(); tall = true; }
        else if (h < 90) { put = Blocks.PEONY.defaultBlockState(); tall = true; }
        else if (h < 94) put = Blocks.OXEYE_DAISY.defaultBlockState();
        else return;
        if (!put.canSurvive(level, at)) return;

        // Two-block plants need air above. The upper half is recorded before the lower, so the
        // reverse-order restore handles the lower half first.
        if (tall) {
            BlockState up = level.getBlockState(at.above());
            if (!up.isAir()) return;
            set(level, f, at.above(), put.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER));
            put = put.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.LOWER);
        }
        set(level, f, at, put);
    }

    /**
     * The existing state is recorded before it is replaced, so restoring puts back exactly what
     * was there.
     */
    private static void set(ServerLevel level, Field f, BlockPos pos, BlockState state) {
        f.placed.add(pos.asLong());
        f.originals.add(Block.getId(level.getBlockState(pos)));
        level.setBlock(pos, state, 2);
    }

    private static void petals(ServerLevel level, Field f, long now, double reach) {
        // 24 petals per tick while spreading, 10 once full.
        int count = reach < 1.0 ? 24 : 10;
        // The petal disc follows the planted area but never shrinks below radius 4.
        double r = Math.max(4.0, f.radius * reach);
        for (int k = 0; k < count; k++) {
            double a = level.random.nextDouble() * Math.PI * 2.0;
            // The square root of a uniform value spreads points evenly over the disc's area
            // instead of crowding the center.
            double d = Math.sqrt(level.random.nextDouble()) * r;
            double x = f.center.getX() + 0.5 + Math.cos(a) * d;
            double z = f.center.getZ() + 0.5 + Math.sin(a) * d;
            double y = f.center.getY() + 0.5 + level.random.nextDouble() * 4.0;
            // Velocity is mostly along the tangent (−sin a, cos a), so petals swirl around the
            // center, with small random jitter.
            double vx = -Math.sin(a) * 0.12 + level.random.nextGaussian() * 0.02;
            double vz = Math.cos(a) * 0.12 + level.random.nextGaussian() * 0.02;
            // With a count of 0, the offsets are sent as one particle's motion, scaled by the
            // final 1.0.
            level.sendParticles(AllParticles.HOPE_PETAL.get(), x, y, z, 0,
                    vx, 0.03 + level.random.nextDouble() * 0.05, vz, 1.0);
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // start, spread, end, next and columns are not written. Only what restoring needs is kept.
        ListTag list = new ListTag();
        for (Field f : fields) {
            CompoundTag t = new CompoundTag();
            t.putString("dim", f.dim.location().toString());
            t.putLong("center", f.center.asLong());
            t.putInt("radius", f.radius);
            t.putLongArray("placed", f.placed);
            t.putIntArray("originals", f.originals);
            list.add(t);
        }
        tag.put("fields", list);
        return tag;
    }

    private static HopeField load(CompoundTag tag, HolderLookup.Provider registries) {
        HopeField data = new HopeField();
        for (Tag e : tag.getList("fields", Tag.TAG_COMPOUND)) {
            CompoundTag t = (CompoundTag) e;
            Field f = new Field();
            f.dim = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(t.getString("dim")));
            f.center = BlockPos.of(t.getLong("center"));
            f.radius = t.getInt("radius");
            for (long l : t.getLongArray("placed")) f.placed.add(l);
            for (int i : t.getIntArray("originals")) f.originals.add(i);
            // Loaded fields are only reverted.
            f.end = Long.MIN_VALUE;
            data.fields.add(f);
        }
        return data;
    }
}
