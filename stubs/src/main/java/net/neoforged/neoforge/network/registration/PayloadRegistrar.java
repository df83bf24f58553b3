// Stand-in for NeoForge's PayloadRegistrar: declares a mod's payload types, their codecs and handlers.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    /** A registrar whose payloads carry that protocol version. */
    public PayloadRegistrar versioned(String version) {
        return new PayloadRegistrar(version);
    }

    /** A payload the client sends to the server; the handler runs on the server. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        NetworkRegistry.register(new NetworkRegistry.Registration<>(type, codec, handler, NetworkRegistry.Flow.TO_SERVER, version));
        return this;
    }

    /** A payload the server sends to clients; the handler runs on the client. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        NetworkRegistry.register(new NetworkRegistry.Registration<>(type, codec, handler, NetworkRegistry.Flow.TO_CLIENT, version));
        return this;
    }
}
