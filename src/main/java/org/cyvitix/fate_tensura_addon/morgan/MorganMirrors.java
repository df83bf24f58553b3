/*
 * Keeps one server-wide list of mirrors in saved data held by the overworld, each identified by
 * dimension plus block position. Put replaces any entry at the same spot, and lookups scan the
 * list linearly. Owner queries split the list into doors and monitors. A door's link is resolved
 * through target, which accepts the stored destination only while a door still sits there. Save
 * and load turn the list into an NBT list under "mirrors" and back. Put and a successful remove
 * mark the data dirty so it gets written.
 */
package org.cyvitix.fate_tensura_addon.morgan;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/** Saved mirrors per owner. A door may name a partner door through {@link Mirror#toDim}/{@link Mirror#toPos},
 *  which stay null until it is linked; a mirror that is not a door is a monitor. */
public final class MorganMirrors extends SavedData {
    /**
     * Records are immutable, so named and to return changed copies. A caller must pass the copy to
     * put for the change to persist.
     */
    public record Mirror(UUID owner, boolean door, String name, ResourceKey<Level> dim, BlockPos pos,
                         Direction facing, @Nullable ResourceKey<Level> toDim, @Nullable BlockPos toPos) {
        public Mirror named(String n) {
            return new Mirror(owner, door, n, dim, pos, facing, toDim, toPos);
        }

        public Mirror to(@Nullable ResourceKey<Level> d, @Nullable BlockPos p) {
            return new Mirror(owner, door, name, dim, pos, facing, d, p);
        }
    }

    private final List<Mirror> mirrors = new ArrayList<>();

    public static MorganMirrors get(MinecraftServer server) {
        // The first call loads the saved file or creates an empty store. Every dimension's mirrors
        // share this one overworld-held instance.
        return server.overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(MorganMirrors::new,
                MorganMirrors::load, null), "fate_tensura_addon_morgan_mirrors");
    }

    public void put(Mirror m) {
        // The old entry is removed before the add so that each position maps to one mirror.
        // Otherwise at would keep returning the stale first match.
        mirrors.removeIf(o -> o.dim().equals(m.dim()) && o.pos().equals(m.pos()));
        mirrors.add(m);
        setDirty();
    }

    public void remove(ResourceKey<Level> dim, BlockPos pos) {
        // The data is marked dirty only when something was actually removed, so removing an empty
        // spot writes nothing.
        if (mirrors.removeIf(m -> m.dim().equals(dim) && m.pos().equals(pos))) {
            setDirty();
        }
    }

    @Nullable
    public Mirror at(ResourceKey<Level> dim, BlockPos pos) {
        for (Mirror m : mirrors) {
            if (m.dim().equals(dim) && m.pos().equals(pos)) return m;
        }
        return null;
    }

    /** The door's stored twin, while it still stands and is still a door. */
    @Nullable
    public Mirror target(Mirror door) {
        // An unlinked door, or one with only half a link, has no target.
        if (door.toDim() == null || door.toPos() == null) return null;
        Mirror t = at(door.toDim(), door.toPos());
        // If the partner was removed or replaced by a monitor, the link reads as absent even
        // though toDim and toPos stay stored on this door.
        return t != null && t.door() ? t : null;
    }

    public List<Mirror> doors(UUID owner) {
        // The result is an unmodifiable snapshot, so later puts and removes do not show in it.
        return mirrors.stream().filter(m -> m.owner().equals(owner) && m.door()).toList();
    }

    public List<Mirror> of(UUID owner) {
        return mirrors.stream().filter(m -> m.owner().equals(owner)).toList();
    }

    public List<Mirror> monitors(UUID owner) {
        return mirrors.stream().filter(m -> m.owner().equals(owner) && !m.door()).toList();
    }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Mirror m : mirrors) {
            CompoundTag c = new CompoundTag();
            c.putUUID("owner", m.owner());
            c.putBoolean("door", m.door());
            c.putString("name", m.name());
            c.putString("dim", m.dim().location().toString());
            c.putLong("pos", m.pos().asLong());
            // The facing is stored as its horizontal index, and load rebuilds it with
            // from2DDataValue.
            c.putInt("facing", m.facing().get2DDataValue());
            // The link is written only when both halves are set, which matches the check in
            // target.
            if (m.toDim() != null && m.toPos() != null) {
                c.putString("toDim", m.toDim().location().toString());
                c.putLong("toPos", m.toPos().asLong());
            }
            list.add(c);
        }
        tag.put("mirrors", list);
        return tag;
    }

    private static ResourceKey<Level> dim(String id) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id));
    }

    private static MorganMirrors load(CompoundTag tag, HolderLookup.Provider registries) {
        MorganMirrors data = new MorganMirrors();
        // Type 10 selects compound entries. A missing "mirrors" key yields an empty list, so the
        // store then loads empty.
        for (Tag e : tag.getList("mirrors", 10)) {
            CompoundTag c = (CompoundTag) e;
            /* Entries without a "door" flag load as doors when they carry a "pair" UUID. */
            boolean door = c.contains("door") ? c.getBoolean("door") : c.hasUUID("pair");
            // toDim and toPos are read independently, so an entry carrying only one of them loads
            // as unlinked as far as target is concerned. The position is unpacked from the same
            // long that asLong wrote.
            data.mirrors.add(new Mirror(c.getUUID("owner"), door, c.getString("name"),
                    dim(c.getString("dim")), BlockPos.of(c.getLong("pos")),
                    Direction.from2DDataValue(c.getInt("facing")),
                    c.contains("toDim") ? dim(c.getString("toDim")) : null,
                    c.contains("toPos") ? BlockPos.of(c.getLong("toPos")) : null));
        }
        return data;
    }
}
