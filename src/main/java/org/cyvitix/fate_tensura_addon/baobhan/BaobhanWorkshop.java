package org.cyvitix.fate_tensura_addon.baobhan;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Saved data mapping each owner to their workshop: a dimension and a heart position, around which a box
 * is checked for presence and for trophy shelves.
 */
public final class BaobhanWorkshop extends SavedData {

    /** The box around the heart: 12 to each side, 4 below, 12 above. */
    public static final int RADIUS = 12;
    public static final int BELOW = 4;
    public static final int ABOVE = 12;

    /** Luck per stored trophy, capped at {@link #LUCK_CAP}. */
    public static final double LUCK_PER_TROPHY = 1;
    public static final double LUCK_CAP = 10;

    public static final String TROPHY_LUCK = "fate_bs_trophy_luck";

    public record Entry(String dimension, BlockPos heart) {
        public AABB box() {
            // The +1 on the upper sides covers the full far blocks. The box is 25 blocks wide and
            // 17 tall.
            return new AABB(heart.getX() - RADIUS, heart.getY() - BELOW, heart.getZ() - RADIUS,
                    heart.getX() + RADIUS + 1, heart.getY() + ABOVE + 1, heart.getZ() + RADIUS + 1);
        }

        public boolean contains(Level level, double x, double y, double z) {
            // Dimensions are compared by their id string, as stored in the entry.
            return dimension.equals(level.dimension().location().toString()) && box().contains(x, y, z);
        }
    }

    private final Map<UUID, Entry> entries = new HashMap<>();

    public static BaobhanWorkshop get(MinecraftServer server) {
        // Kept in the overworld's data storage for all dimensions
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(BaobhanWorkshop::new, BaobhanWorkshop::load, null),
                "fate_tensura_addon_baobhan_workshops");
    }

    @Nullable
    public static Entry of(MinecraftServer server, UUID owner) {
        return get(server).entries.get(owner);
    }

    public static void set(ServerLevel level, UUID owner, BlockPos heart) {
        var data = get(level.getServer());
        // The position is copied immutably so a mutable one passed in cannot shift later. Each
        // owner has one workshop, and setting again replaces it.
        data.entries.put(owner, new Entry(level.dimension().location().toString(), heart.immutable()));
        data.setDirty();
    }

    /** Removes every workshop whose heart is at this position in this dimension. */
    public static void removeAt(ServerLevel level, BlockPos heart) {
        var data = get(level.getServer());
        String dim = level.dimension().location().toString();
        // Removing from the values view removes the map entries. Several owners can lose the same
        // heart, and the data is marked dirty only if something was removed.
        if (data.entries.values().removeIf(
                e -> e.dimension().equals(dim) && e.heart().equals(heart))) data.setDirty();
    }

    /** Whether the entity stands inside its own workshop. */
    public static boolean inside(LivingEntity entity) {
        // On the client this is always false.
        if (!(entity.level() instanceof ServerLevel level)) return false;
        var entry = of(level.getServer(), entity.getUUID());
        return entry != null && entry.contains(level, entity.getX(), entity.getY(), entity.getZ());
    }

    /**
     * Distinct trophy keys on the shelves inside the workshop box, or {@code -1} when the workshop is in
     * another dimension or one of its chunks is not loaded.
     */
    public static int countTrophies(ServerLevel level, Entry entry) {
        if (!entry.dimension.equals(level.dimension().location().toString())) return -1;
        var box = entry.box();

        // Block coordinates become chunk coordinates by shifting right 4. For a heart at x = 0,
        // chunks -1 to 0 are scanned.
        int x0 = (int) Math.floor(box.minX) >> 4, x1 = (int) Math.floor(box.maxX) >> 4;
        int z0 = (int) Math.floor(box.minZ) >> 4, z1 = (int) Math.floor(box.maxZ) >> 4;

        var keys = new HashSet<String>();
        for (int cx = x0; cx <= x1; cx++) for (int cz = z0; cz <= z1; cz++) {
            // Any unloaded chunk aborts with -1 instead of a partial count, and no chunk is
            // loaded.
            if (!level.hasChunk(cx, cz)) return -1;
            for (var be : level.getChunk(cx, cz).getBlockEntities().values()) {
                // A shelf counts when its block centre lies in the box. Duplicate keys across
                // shelves count once.
                if (be instanceof TrophyShelfBlockEntity shelf && box.contains(Vec3.atCenterOf(be.getBlockPos()))) {
                    keys.addAll(shelf.keys());
                }
            }
        }
        return keys.size();
    }

    public static double trophyLuck(LivingEntity entity) {
        // A missing value reads as 0. For example, 7 trophies give 7 luck and 15 are capped at 10.
        return Math.min(LUCK_CAP, entity.getPersistentData().getInt(TROPHY_LUCK) * LUCK_PER_TROPHY);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        var list = new ListTag();
        entries.forEach((owner, e) -> {
            var t = new CompoundTag();
            // These keys must match the ones read in load.
            t.putUUID("Owner", owner);
            t.putString("Dim", e.dimension);
            t.putLong("Pos", e.heart.asLong());
            list.add(t);
        });
        tag.put("Workshops", list);
        return tag;
    }

    private static BaobhanWorkshop load(CompoundTag tag, HolderLookup.Provider registries) {
        var data = new BaobhanWorkshop();
        // Only compound entries are listed, so the cast holds. A missing list loads as no
        // workshops.
        for (Tag t : tag.getList("Workshops", Tag.TAG_COMPOUND)) {
            var c = (CompoundTag) t;
            data.entries.put(c.getUUID("Owner"), new Entry(c.getString("Dim"), BlockPos.of(c.getLong("Pos"))));
        }
        return data;
    }
}
