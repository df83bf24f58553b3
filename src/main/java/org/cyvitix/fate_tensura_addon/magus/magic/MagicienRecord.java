/*
 * Stores, for each MagusFamily, the UUID of the player holding that family's stage-5 slot as saved
 * data in the overworld, so it survives restarts. get loads or creates the single instance under
 * one fixed name. set changes a slot and marks it dirty so it is written.
 */
package org.cyvitix.fate_tensura_addon.magus.magic;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.jetbrains.annotations.Nullable;

/** 各家門の魔術師 (段階 5) の保持者の記録。 */
public final class MagicienRecord extends SavedData {

    /**
     * A missing key means the family currently has no holder.
     */
    private final Map<MagusFamily, UUID> holders = new EnumMap<>(MagusFamily.class);

    public static MagicienRecord get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(MagicienRecord::new, MagicienRecord::load, null),
                "fate_tensura_addon_magicien");
    }

    @Nullable
    public UUID holder(MagusFamily family) {
        return holders.get(family);
    }

    public void set(MagusFamily family, @Nullable UUID player) {
        if (player == null)
            holders.remove(family);
        else
            holders.put(family, player);
        // Without setDirty the change would not be written at the next save.
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Each family is keyed by its enum name; cleared families are simply absent.
        holders.forEach((family, id) -> tag.putUUID(family.name(), id));
        return tag;
    }

    static MagicienRecord load(CompoundTag tag, HolderLookup.Provider registries) {
        MagicienRecord record = new MagicienRecord();
        // Only current enum names are read back, so unknown keys are ignored.
        for (MagusFamily family : MagusFamily.values()) {
            if (tag.hasUUID(family.name()))
                record.holders.put(family, tag.getUUID(family.name()));
        }
        return record;
    }
}
