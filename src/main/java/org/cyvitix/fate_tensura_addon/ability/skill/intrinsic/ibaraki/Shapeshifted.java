package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.ibaraki;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Concealment: the race an entity presents to others while disguised.
 *
 * The disguise is stored in the entity's persistent data on the server and mirrored to clients
 * by entity id. Kind Demon cannot be activated while concealed.
 */
@EventBusSubscriber(modid = "fate_tensura_addon")
public final class Shapeshifted {

    /**
     * The key being present means concealed. Its value is the disguise race id.
     */
    public static final String KEY = "fate_oni_concealed";
    /**
     * The cycling order for the disguise mode. After the last entry it wraps back to the first.
     */
    public static final List<ResourceLocation> RACES = List.of(
            ResourceLocation.fromNamespaceAndPath("tensura", "human"),
            ResourceLocation.fromNamespaceAndPath("tensura", "elf"),
            ResourceLocation.fromNamespaceAndPath("tensura", "dwarf"),
            ResourceLocation.fromNamespaceAndPath("tensura", "enlightened_human"),
            ResourceLocation.fromNamespaceAndPath("tensura", "enlightened_elf"),
            ResourceLocation.fromNamespaceAndPath("tensura", "enlightened_dwarf"));

    /** Client-side mirror of concealed races, keyed by entity id. */
    public static final java.util.Map<Integer, String> CLIENT =
            new java.util.concurrent.ConcurrentHashMap<>();

    private Shapeshifted() {}

    /** Players store the flag under PlayerPersisted; other entities use the persistent data root. */
    private static net.minecraft.nbt.CompoundTag data(LivingEntity entity) {
        // getCompound gives a fresh, detached compound when PlayerPersisted is missing, so set
        // writes it back for players.
        return entity instanceof Player
                ? entity.getPersistentData().getCompound("PlayerPersisted")
                : entity.getPersistentData();
    }

    @Nullable
    public static String race(LivingEntity entity) {
        // Clients read only the mirror filled by Conceal payloads. They never read persistent
        // data.
        if (entity.level().isClientSide()) return CLIENT.get(entity.getId());
        var tag = data(entity);
        return tag.contains(KEY) ? tag.getString(KEY) : null;
    }

    public static boolean concealed(LivingEntity entity) {
        return race(entity) != null;
    }

    /** The race to show, or null for the real race. */
    @Nullable
    public static io.github.manasmods.manascore.race.api.ManasRace shownRace(LivingEntity entity) {
        String id = race(entity);
        // Null means show the real race.
        return id == null ? null
                : io.github.manasmods.manascore.race.api.RaceAPI.getRaceRegistry()
                        .get(net.minecraft.resources.ResourceLocation.tryParse(id));
    }

    /**
     * Sends packets through sync, so it is called only from server-side paths.
     */
    public static void set(LivingEntity entity, @Nullable ResourceLocation race) {
        var tag = data(entity);
        if (race == null) tag.remove(KEY);
        else tag.putString(KEY, race.toString());
        if (entity instanceof Player) {
            // Reattaches the compound in case data() returned a detached one. Without this, a
            // player's first disguise would be lost.
            entity.getPersistentData().put("PlayerPersisted", tag);
        }
        sync(entity);
    }

    private static void sync(LivingEntity entity) {
        String race = race(entity);
        // An empty string on the wire means revealed.
        var payload = new org.cyvitix.fate_tensura_addon.network.IbarakiPayloads.Conceal(
                entity.getId(), race == null ? "" : race);
        // A player does not receive their own tracking-entity packet, so players also send to self.
        if (entity instanceof net.minecraft.server.level.ServerPlayer) {
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                    entity, payload);
        } else {
            net.neoforged.neoforge.network.PacketDistributor
                    .sendToPlayersTrackingEntity(entity, payload);
        }
    }

    /** CLIENT-SIDE handler. */
    public static void accept(
            org.cyvitix.fate_tensura_addon.network.IbarakiPayloads.Conceal payload) {
        // An empty race removes the entry, so the client falls back to the real race.
        if (payload.race().isEmpty()) CLIENT.remove(payload.entityId());
        else CLIENT.put(payload.entityId(), payload.race());
    }

    /** Tracking players (and the holder on login/respawn/dimension change) need the state on start. */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof LivingEntity target
                && event.getEntity() instanceof net.minecraft.server.level.ServerPlayer tracker) {
            String race = race(target);
            // Unconcealed targets are sent as an empty race, so a stale mirror entry is cleared.
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(tracker,
                    new org.cyvitix.fate_tensura_addon.network.IbarakiPayloads.Conceal(
                            target.getId(), race == null ? "" : race));
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The holder gets no StartTracking for itself, so its own client is resynced here and on
        // respawn and dimension change.
        if (concealed(event.getEntity())) sync(event.getEntity());
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (concealed(event.getEntity())) sync(event.getEntity());
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (concealed(event.getEntity())) sync(event.getEntity());
    }

}
