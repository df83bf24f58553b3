package org.cyvitix.fate_tensura_addon.territory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * A square of chunks round one centre chunk, remembered per owner.
 *
 * <p>The ground is written twice: ownership of the chunks goes into
 * {@link ChunkClaims}, and the owner-to-centre map is kept here, so reading
 * whose land a place is never has to go through the claims.</p>
 */
public class TakedaTerritories extends SavedData {
    private static final String DATA_NAME = "fate_tensura_addon_takeda_territories";

    /** Chunks each way from the centre chunk. */
    public static final int RADIUS = 1;

    /**
     * A square of (2 * RADIUS + 1)² chunks. RADIUS 1 gives 3 x 3 = 9 chunks round cx, cz.
     */
    public record Territory(ResourceKey<Level> dimension, int cx, int cz) {
        public boolean contains(ResourceKey<Level> dim, ChunkPos pos) {
            // The dimension must match too, since one map holds territories from every dimension.
            return dimension.equals(dim) && Math.abs(pos.x - cx) <= RADIUS && Math.abs(pos.z - cz) <= RADIUS;
        }

        public boolean contains(Level level, BlockPos pos) {
            return contains(level.dimension(), new ChunkPos(pos));
        }
    }

    private final Map<UUID, Territory> territories = new HashMap<>();

    public static TakedaTerritories get(ServerLevel level) {
        // Always stored in the overworld's data storage, so a single instance serves every
        // dimension.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(TakedaTerritories::new, TakedaTerritories::load, null), DATA_NAME);
    }

    private static TakedaTerritories load(CompoundTag tag, HolderLookup.Provider provider) {
        TakedaTerritories data = new TakedaTerritories();
        // Each key is an owner UUID string, holding "dim", "x" and "z" for the centre chunk.
        for (String key : tag.getAllKeys()) {
            CompoundTag t = tag.getCompound(key);
            ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(t.getString("dim")));
            data.territories.put(UUID.fromString(key), new Territory(dim, t.getInt("x"), t.getInt("z")));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        territories.forEach((owner, t) -> {
            CompoundTag c = new CompoundTag();
            c.putString("dim", t.dimension().location().toString());
            c.putInt("x", t.cx());
            c.putInt("z", t.cz());
            tag.put(owner.toString(), c);
        });
        return tag;
    }

    @Nullable
    public Territory of(UUID owner) {
        return territories.get(owner);
    }

    /**
     * This is the live map, not a copy.
     */
    public Map<UUID, Territory> all() {
        return territories;
    }

    /** Replace the owner's territory with one round {@code centre} and claim its chunks. */
    public void raise(ServerLevel level, UUID owner, ChunkPos centre) {
        // Any earlier territory is released first, so its chunks are unclaimed before the new
        // square is claimed.
        abandon(level, owner);
        ChunkClaims claims = ChunkClaims.get(level);
        for (int dx = -RADIUS; dx <= RADIUS; dx++)
            for (int dz = -RADIUS; dz <= RADIUS; dz++)
                claims.claim(level.dimension(), new ChunkPos(centre.x + dx, centre.z + dz), owner);
        territories.put(owner, new Territory(level.dimension(), centre.x, centre.z));
        setDirty();
    }

    /** Let the ground go. {@link ChunkClaims} is told as surely as this map is. */
    public boolean abandon(ServerLevel level, UUID owner) {
        Territory t = territories.remove(owner);
        if (t == null) return false;
        ServerLevel there = level.getServer().getLevel(t.dimension());
        // Unclaims in the territory's own dimension when that level is available, otherwise
        // through the level passed in.
        ChunkClaims claims = ChunkClaims.get(there != null ? there : level);
        for (int dx = -RADIUS; dx <= RADIUS; dx++)
            for (int dz = -RADIUS; dz <= RADIUS; dz++)
                claims.unclaim(t.dimension(), new ChunkPos(t.cx() + dx, t.cz() + dz), owner);
        setDirty();
        return true;
    }

    /** Whose ground is this? */
    @Nullable
    public UUID ownerAt(Level level, BlockPos pos) {
        ChunkPos chunk = new ChunkPos(pos);
        // When squares overlap, whichever entry the map yields first wins.
        for (var e : territories.entrySet())
            if (e.getValue().contains(level.dimension(), chunk)) return e.getKey();
        return null;
    }
}
