package org.cyvitix.fate_tensura_addon.servant;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;

import org.cyvitix.fate_tensura_addon.race.servant.BaseServantRace;
import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.FateGameRules;
import org.jetbrains.annotations.Nullable;

/**
 * Which players hold which servant. Kept as world data, not per-player, so a claim survives the holder logging
 * out and every claim can be checked at once.
 *
 * Claims are keyed by the servant's race family, not by the entity.
 */
public final class ServantClaims extends SavedData {

    private static final String NAME = "fate_tensura_addon_servant_claims";

    private final Map<String, UUID> claims = new HashMap<>();

    /**
     * Stored in the overworld's data storage, so every dimension shares one claim table.
     */
    public static ServantClaims get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new Factory<>(ServantClaims::new, ServantClaims::load), NAME);
    }

    private static ServantClaims load(CompoundTag tag, HolderLookup.Provider registries) {
        ServantClaims data = new ServantClaims();
        for (String key : tag.getAllKeys()) {
            // Keys that do not hold a UUID are skipped rather than failing the whole load.
            if (tag.hasUUID(key)) {
                data.claims.put(key, tag.getUUID(key));
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        claims.forEach(tag::putUUID);
        return tag;
    }

    /**
     * Whether the unique-servants game rule is on.
     */
    public static boolean enforced(Player player) {
        return player.level().getGameRules().getBoolean(FateGameRules.UNIQUE_SERVANTS);
    }

    /**
     * The family a race belongs to, or {@code null} if it is not a unique servant: the name of its class directly
     * below {@code ServantRace}. {@code BaseServantRace} and its subclasses have no family.
     */
    @Nullable
    public static String family(@Nullable ManasRace race) {
        if (!(race instanceof ServantRace) || race instanceof BaseServantRace) {
            return null;
        }
        // Walk up until the parent is ServantRace. For C extends B extends ServantRace, the family
        // is B's name, so C and B share one claim.
        Class<?> c = race.getClass();
        while (c.getSuperclass() != null && c.getSuperclass() != ServantRace.class) {
            c = c.getSuperclass();
        }
        return c.getName();
    }

    /** Whether someone other than {@code self} already holds this race's family. */
    public static boolean takenByOther(MinecraftServer server, ManasRace race, UUID self) {
        String family = family(race);
        // Races without a family are never taken.
        if (family == null) {
            return false;
        }
        UUID owner = get(server).claims.get(family);
        // The caller's own claim does not count as taken.
        return owner != null && !owner.equals(self);
    }

    public static void update(ServerPlayer player) {
        ServantClaims data = get(player.server);
        String now = family(RaceAPI.getRaceFrom(player).getRace()
                .map(ManasRaceInstance::getRace).orElse(null));

        // First drop any claim this player holds for a family other than the current one. A null
        // family drops all of them.
        boolean changed = data.claims.entrySet()
                .removeIf(e -> e.getValue().equals(player.getUUID()) && !e.getKey().equals(now));
        // A family already held by someone else stays with them, and the player gets no claim.
        if (now != null && !data.claims.containsKey(now)) {
            data.claims.put(now, player.getUUID());
            changed = true;
        }
        if (changed) {
            data.setDirty();
        }
    }
}
