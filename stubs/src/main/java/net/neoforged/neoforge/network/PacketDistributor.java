// Stand-in for NeoForge's PacketDistributor: sends payloads. In the stand-in, client and server share
// one process, so a payload is handed straight to the handler registered for its type, on the
// receiving side's behalf, with the sending (server-bound) or receiving (client-bound) player.
// Recipients are the players connected to the server (its PlayerList), picked by level and distance.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    private static ServerPlayer localPlayer;

    private PacketDistributor() {}

    /** Host side: the server player of the in-process client, who sends what sendToServer sends (null: none). */
    public static void setLocalPlayer(ServerPlayer player) {
        localPlayer = player;
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (localPlayer == null) throw new IllegalStateException("No client is connected to a server");
        deliver(NetworkRegistry.Flow.TO_SERVER, localPlayer, payload, payloads);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(NetworkRegistry.Flow.TO_CLIENT, player, payload, payloads);
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : playersIn(level)) sendToPlayer(player, payload, payloads);
    }

    /** To every player of the level within radius of (x, y, z), except the excluded one (may be null). */
    public static void sendToPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z, double radius,
            CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : playersIn(level))
            if (player != excluded && player.distanceToSqr(x, y, z) < radius * radius) sendToPlayer(player, payload, payloads);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : connectedPlayers(ServerLifecycleHooks.getCurrentServer())) sendToPlayer(player, payload, payloads);
    }

    /** To the players whose clients have the entity loaded: in the stand-in, every other player of its level. */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : trackers(entity)) if (player != entity) sendToPlayer(player, payload, payloads);
    }

    /** As sendToPlayersTrackingEntity, and to the entity itself when it is a player. */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : trackers(entity)) sendToPlayer(player, payload, payloads);
    }

    private static List<ServerPlayer> trackers(Entity entity) {
        List<ServerPlayer> out = entity.level() instanceof ServerLevel level ? playersIn(level) : new ArrayList<>();
        if (entity instanceof ServerPlayer self && !out.contains(self)) out.add(self);
        return out;
    }

    /** The players connected to the server (none when there is no server). */
    private static List<ServerPlayer> connectedPlayers(MinecraftServer server) {
        return server == null ? new ArrayList<>() : new ArrayList<>(server.getPlayerList().getPlayers());
    }

    /** The connected players who are in the level. */
    private static List<ServerPlayer> playersIn(ServerLevel level) {
        List<ServerPlayer> out = connectedPlayers(level.getServer());
        out.removeIf(player -> player.level() != level);
        return out;
    }

    private static void deliver(NetworkRegistry.Flow flow, Player player, CustomPacketPayload payload, CustomPacketPayload... more) {
        handle(flow, player, payload);
        for (CustomPacketPayload p : more) handle(flow, player, p);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(NetworkRegistry.Flow flow, Player player, T payload) {
        NetworkRegistry.Registration<?> registration = NetworkRegistry.find(payload.type());
        if (registration == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        if (registration.flow() != flow)
            throw new IllegalStateException("Payload " + payload.type().id() + " is registered " + registration.flow() + ", not " + flow);
        ((IPayloadHandler<T>) registration.handler()).handle(payload, new Context(player));
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
