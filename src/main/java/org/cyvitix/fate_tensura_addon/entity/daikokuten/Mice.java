/*
 * Keeps, in saved world data, which mouse UUIDs belong to each owner UUID, held once on the
 * overworld and shared by every dimension. add records a mouse, known lets the mouse entity
 * discard owned mice missing from their owner's set, and forget drops an entry; each change that
 * adds or removes marks the data dirty so it is written with the world. Each owner's set keeps
 * insertion order.
 */
package org.cyvitix.fate_tensura_addon.entity.daikokuten;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved registry of each owner's mice, by UUID.
 */
public final class Mice extends SavedData {

    /**
     * Maps owner UUID to that owner's mouse UUIDs; emptied sets stay in the map and are saved as
     * empty lists.
     */
    private final Map<UUID, Set<UUID>> mice = new HashMap<>();

    public static Mice get(MinecraftServer server) {
        // Created empty on first use, or loaded from disk under this name; the null means no data
        // fixer.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(Mice::new, Mice::load, null), "fate_tensura_addon_mice");
    }

    public static int count(MinecraftServer server, UUID owner) {
        Set<UUID> set = get(server).mice.get(owner);
        // 0 when the owner has no entry.
        return set == null ? 0 : set.size();
    }

    /** The owner's registered mice. */
    public static Set<UUID> of(MinecraftServer server, UUID owner) {
        // Returns the stored set itself, or an immutable empty set when the owner has none, so
        // callers must not modify the result.
        return get(server).mice.getOrDefault(owner, Set.of());
    }

    public static void add(MinecraftServer server, UUID owner, UUID mouse) {
        Mice data = get(server);
        // Adding a mouse that is already listed changes nothing, but the data is still marked
        // dirty.
        data.mice.computeIfAbsent(owner, k -> new LinkedHashSet<>()).add(mouse);
        data.setDirty();
    }

    /**
     * Whether this mouse is registered to its owner. Unowned mice and mice outside a server level
     * always pass.
     */
    public static boolean known(DaikokuMouseEntity mouse) {
        UUID owner = mouse.getOwnerUUID();
        // Unowned mice and mice outside a server level count as known.
        return owner == null || !(mouse.level() instanceof ServerLevel level)
                || Mice.of(level.getServer(), owner).contains(mouse.getUUID());
    }

    /** Removes the mouse from its owner's registry. */
    public static void forget(DaikokuMouseEntity mouse) {
        UUID owner = mouse.getOwnerUUID();
        if (owner == null || !(mouse.level() instanceof ServerLevel level)) {
            return;
        }
        Mice data = get(level.getServer());
        Set<UUID> set = data.mice.get(owner);
        // Marks the data dirty only when a UUID was actually removed, so repeated calls are
        // harmless.
        if (set != null && set.remove(mouse.getUUID())) {
            data.setDirty();
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Written as Owners, a list of compounds each holding Owner and a Mice list with every
        // mouse UUID as an int-array tag.
        ListTag list = new ListTag();
        this.mice.forEach((owner, set) -> {
            CompoundTag t = new CompoundTag();
            t.putUUID("Owner", owner);
            ListTag ids = new ListTag();
            for (UUID id : set) {
                ids.add(NbtUtils.createUUID(id));
            }
            t.put("Mice", ids);
            list.add(t);
        });
        tag.put("Owners", list);
        return tag;
    }

    private static Mice load(CompoundTag tag, HolderLookup.Provider registries) {
        Mice data = new Mice();
        // 10 and 11 are the NBT type ids for compound and int-array tags, and getList gives an
        // empty list when the key is missing. A repeated Owner overwrites the earlier set.
        for (Tag e : tag.getList("Owners", 10)) {
            CompoundTag t = (CompoundTag) e;
            Set<UUID> set = new LinkedHashSet<>();
            for (Tag id : t.getList("Mice", 11)) {
                set.add(NbtUtils.loadUUID(id));
            }
            data.mice.put(t.getUUID("Owner"), set);
        }
        return data;
    }
}
