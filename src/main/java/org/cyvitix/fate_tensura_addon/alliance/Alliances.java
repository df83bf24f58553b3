package org.cyvitix.fate_tensura_addon.alliance;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Registry of who is allied with whom.
 *
 * Kept as a flat set of pacts plus short-lived offers. An offer is a player extending a hand; the pact is only struck if the
 * other side offers back in time.
 */
public final class Alliances extends SavedData {
    /** How long an offer waits to be taken. */
    public static final int OFFER_TICKS = 100;

    /**
     * Each pact is one string from key(), so a pair is stored once no matter which side swore
     * first.
     */
    private final Set<String> pacts = new HashSet<>();
    /** Outgoing offers: from → (to, when). Transient; a restart simply forgets them. */
    private static final Map<UUID, Map.Entry<UUID, Long>> OFFERS = new HashMap<>();

    public static Alliances get(MinecraftServer server) {
        // Always kept in the overworld's storage, so every dimension reads the same registry.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(Alliances::new, Alliances::load, null), "fate_tensura_addon_alliances");
    }

    private static String key(UUID a, UUID b) {
        // Orders the two UUIDs, so key(a, b) equals key(b, a). If x sorts before y, both calls
        // give "x|y".
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    public static boolean allied(MinecraftServer server, UUID a, UUID b) {
        // A player is never allied with themselves, even if such a key were present.
        return !a.equals(b) && Alliances.get(server).pacts.contains(key(a, b));
    }

    public static void swear(MinecraftServer server, UUID a, UUID b) {
        Alliances data = Alliances.get(server);
        // Marks dirty only when the set really changed, so a repeated swear or dissolve doesn't
        // force a save.
        if (data.pacts.add(key(a, b)))
            data.setDirty();
    }

    public static void dissolve(MinecraftServer server, UUID a, UUID b) {
        Alliances data = Alliances.get(server);
        if (data.pacts.remove(key(a, b)))
            data.setDirty();
    }

    /**
     * Extend an offer. Returns true if the other party had already extended one to us within {@link #OFFER_TICKS}.
     */
    public static boolean offer(UUID from, UUID to, long now) {
        Map.Entry<UUID, Long> theirs = OFFERS.get(to);
        // Matches only an offer from the other side that names this player and is at most
        // OFFER_TICKS old. With 100, an offer made at tick 1000 can still be taken at tick 1100.
        if (theirs != null && theirs.getKey().equals(from) && now - theirs.getValue() <= OFFER_TICKS) {
            // Consumed so it can't strike a second pact. On success no offer of our own is
            // recorded.
            OFFERS.remove(to);
            return true;
        }
        // Each player holds at most one outgoing offer. A new one replaces the old, even toward
        // someone else.
        OFFERS.put(from, Map.entry(to, now));
        return false;
    }

    /**
     * The player an entity answers to: a player themselves, or the owner of an ownable entity.
     */
    @Nullable
    private static UUID sworn(Entity e) {
        if (e instanceof Player p)
            return p.getUUID();
        if (e instanceof OwnableEntity owned)
            return owned.getOwnerUUID();
        return null;
    }

    /**
     * Are these two on the same side — their players allied, or the creatures owned by them?
     * Servers only.
     */
    public static boolean between(Entity a, Entity b) {
        // Pacts live in server saved data, so on the client this is always false.
        if (!(a.level() instanceof ServerLevel level))
            return false;
        UUID x = sworn(a);
        UUID y = sworn(b);
        return x != null && y != null && allied(level.getServer(), x, y);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (String pact : pacts)
            list.add(StringTag.valueOf(pact));
        tag.put("Pacts", list);
        return tag;
    }

    private static Alliances load(CompoundTag tag, HolderLookup.Provider registries) {
        Alliances data = new Alliances();
        // 8 is the NBT string tag type.
        for (Tag t : tag.getList("Pacts", 8))
            data.pacts.add(t.getAsString());
        return data;
    }
}
