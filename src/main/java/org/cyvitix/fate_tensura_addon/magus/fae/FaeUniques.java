/*
 * Keeps one UUID per unique fae kind id in SavedData held by the overworld, so the record lasts
 * across restarts and covers every dimension. born records a fae, gone removes the record only if
 * it still holds her UUID, and alive reports whether a kind has a record.
 */
package org.cyvitix.fate_tensura_addon.magus.fae;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Tracks which unique fae kinds are currently alive in the world, by UUID,
 * saved with the overworld's data.
 */
public final class FaeUniques extends SavedData {
    private static final String NAME = "fate_tensura_addon_unique_fae";

    /**
     * Keyed by kind id, so a second born for the same kind replaces the earlier UUID.
     */
    private final Map<String, UUID> alive = new HashMap<>();

    public static FaeUniques get(MinecraftServer server) {
        // Loads or creates the instance on each call, passing no data-fix type to the factory.
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(FaeUniques::new, FaeUniques::load, null), NAME);
    }

    private static FaeUniques load(CompoundTag tag, HolderLookup.Provider registries) {
        FaeUniques data = new FaeUniques();
        for (String key : tag.getAllKeys()) {
            // Keys that don't hold a UUID are skipped.
            if (tag.hasUUID(key)) data.alive.put(key, tag.getUUID(key));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        alive.forEach(tag::putUUID);
        return tag;
    }

    public static boolean alive(MinecraftServer server, FaeKind kind) {
        return get(server).alive.containsKey(kind.id());
    }

    public static void born(MinecraftServer server, FaeEntity fae) {
        FaeUniques data = get(server);
        data.alive.put(fae.kind().id(), fae.getUUID());
        data.setDirty();
    }

    public static void gone(MinecraftServer server, FaeEntity fae) {
        FaeUniques data = get(server);
        // A stale fae whose UUID no longer matches leaves the newer record in place.
        if (fae.getUUID().equals(data.alive.get(fae.kind().id()))) {
            data.alive.remove(fae.kind().id());
            data.setDirty();
        }
    }
}
