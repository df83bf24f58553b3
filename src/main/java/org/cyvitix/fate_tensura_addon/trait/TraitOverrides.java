package org.cyvitix.fate_tensura_addon.trait;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.saveddata.SavedData;

import org.cyvitix.fate_tensura_addon.realitymarble.RealityMarbleManager;
import org.jetbrains.annotations.Nullable;

/**
 * Per-entity trait overrides layered over rolled traits. Grants tied to a marble lapse
 * when that marble closes, unless the marble has been made permanent; grants without a
 * marble are permanent.
 */
public final class TraitOverrides extends SavedData {
    public static final String KEY = "fate_trait_overrides"; // override map in entity PersistentData
    private static final String DATA = "fate_tensura_addon_trait_overrides";
    private final Set<String> lost = new HashSet<>(); // marble ids whose grants were made permanent

    private TraitOverrides() {
    }

    /**
     * Kept in the overworld's data storage, so one set serves every dimension.
     */
    private static TraitOverrides get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(TraitOverrides::new, TraitOverrides::load, null), DATA);
    }

    /** Marble-grant id: owner + endTick. */
    public static String marbleId(UUID owner, long endTick) {
        // For example, an owner UUID and endTick 1200 give "<uuid>/1200"; override splits at the
        // first slash, which a UUID never contains.
        return owner + "/" + endTick;
    }

    public static void set(LivingEntity entity, FateTrait trait, boolean has, @Nullable String marble) {
        CompoundTag all = entity.getPersistentData().getCompound(KEY);
        CompoundTag entry = new CompoundTag();
        // This entry replaces any earlier one for the trait, dropping its previous marble or
        // permanence.
        entry.putBoolean("Has", has);
        if (marble == null)
            entry.putBoolean("Permanent", true); // no marble: permanent
        else
            entry.putString("Marble", marble); // loan: lapses when that marble closes
        all.put(trait.name(), entry);
        // Written back because getCompound returns a new, unattached tag when the key is absent.
        entity.getPersistentData().put(KEY, all);
    }

    /** Grants the trait; permanent when no marble is given. */
    public static void give(LivingEntity entity, FateTrait trait, @Nullable String marble) {
        set(entity, trait, true, marble);
    }

    /** Removes the entity's override for one trait. */
    public static void clear(LivingEntity entity, FateTrait trait) {
        CompoundTag all = entity.getPersistentData().getCompound(KEY);
        all.remove(trait.name());
        entity.getPersistentData().put(KEY, all);
    }

    /** Makes every grant tied to this marble permanent; the world remembers. */
    public static void makePermanent(MinecraftServer server, String marble) {
        TraitOverrides data = get(server);
        data.lost.add(marble);
        data.setDirty();
    }

    /** The marble-aware override for one trait, or null to fall through to the rolled value. */
    @Nullable
    public static Boolean override(LivingEntity entity, FateTrait trait) {
        CompoundTag all = entity.getPersistentData().getCompound(KEY);
        if (!all.contains(trait.name()))
            return null;
        CompoundTag entry = all.getCompound(trait.name());
        // An entry without a Has flag counts as granting the trait.
        boolean has = !entry.contains("Has") || entry.getBoolean("Has");
        // Permanent entries resolve without a server; marble loans need the server and otherwise
        // give null.
        if (entry.getBoolean("Permanent"))
            return has; // permanent entry
        MinecraftServer server = entity.level().getServer();
        if (server == null)
            return null;
        String marble = entry.getString("Marble");
        // The lost set is checked before the open marble, so grants of a marble made permanent
        // outlast its closing.
        if (get(server).lost.contains(marble))
            return has; // marble made permanent: its grants last
        int slash = marble.indexOf('/');
        if (slash < 0)
            return null;
        RealityMarbleManager.Marble open = RealityMarbleManager.get(server)
                .getByOwner(java.util.UUID.fromString(marble.substring(0, slash)));
        // Only an open starry_night marble with the same endTick keeps a loan alive, so a later
        // marble from the same owner does not revive older grants.
        boolean alive = open != null && "starry_night".equals(open.theme)
                && marble.equals(marbleId(open.owner, open.endTick)); // endTick must match the open marble
        // Null falls through to the rolled value; the lapsed entry itself stays stored.
        return alive ? has : null; // marble closed -> its grants lapse
    }

    private static TraitOverrides load(CompoundTag tag, HolderLookup.Provider registries) {
        TraitOverrides data = new TraitOverrides();
        for (Tag t : tag.getList("Lost", 8))
            data.lost.add(t.getAsString());
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        this.lost.forEach(id -> list.add(net.minecraft.nbt.StringTag.valueOf(id)));
        tag.put("Lost", list);
        return tag;
    }
}
