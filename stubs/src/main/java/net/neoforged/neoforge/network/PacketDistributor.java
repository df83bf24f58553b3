// Stand-in for NeoForge's PacketDistributor: sends payloads. In the stand-in, client and server share
// one process, so a payload is encoded and decoded through its registered codec (as the network
// would) and handed to the handler registered for its type on the receiving side: a server-bound one
// with the player the client plays as, a client-bound one (only to the player of the in-process
// client; other players have no client here) with the client's player.
// Recipients are the players connected to the server (its PlayerList), picked by level and distance.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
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
    private PacketDistributor() {}

    /** From the client to the server, handled there for the player the client plays as. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) throw new IllegalStateException("No client is connected to a server");
        deliver(NetworkRegistry.Flow.TO_SERVER, connection.getServerPlayer(), payload, payloads);
    }

    /** To the player's client, handled there with the client's player; a player with no client here gets nothing. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (player.connection.client() == null) return;
        deliver(NetworkRegistry.Flow.TO_CLIENT, Minecraft.getInstance().player, payload, payloads);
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

    /** To the players whose clients have the entity loaded (the entity within their tracking range), itself aside. */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : trackers(entity)) if (player != entity) sendToPlayer(player, payload, payloads);
    }

    /** As sendToPlayersTrackingEntity, and to the entity itself when it is a player. */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : trackers(entity)) sendToPlayer(player, payload, payloads);
    }

    private static List<ServerPlayer> trackers(Entity entity) {
        List<ServerPlayer> out = entity.level() instanceof ServerLevel level ? playersIn(level) : new ArrayList<>();
        out.removeIf(player -> player.connection.client() == null || !player.connection.client().tracks(entity));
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

    /** The receiving side gets the payload as its codec decodes what it encoded (leftover bytes are an error, as on the network). */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(NetworkRegistry.Flow flow, Player player, T payload) {
        NetworkRegistry.Registration<?> registration = NetworkRegistry.find(payload.type());
        if (registration == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        if (registration.flow() != flow)
            throw new IllegalStateException("Payload " + payload.type().id() + " is registered " + registration.flow() + ", not " + flow);
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = (StreamCodec<? super RegistryFriendlyByteBuf, T>) registration.codec();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.registryAccess());
        codec.encode(buf, payload);
        T received = codec.decode(buf);
        if (buf.isReadable())
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        ((IPayloadHandler<T>) registration.handler()).handle(received, new Context(player));
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
