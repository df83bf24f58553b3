// Stand-in for NeoForge's NetworkRegistry: the payload types registered so far, with codec, handler and
// direction, which PacketDistributor looks up to deliver a payload in-process.
package net.neoforged.neoforge.network.registration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> REGISTRATIONS = new LinkedHashMap<>();

    private NetworkRegistry() {}

    /** Which side receives a payload type. */
    public enum Flow {
        TO_SERVER, TO_CLIENT
    }

    /** One registered payload type. */
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, Flow flow, String version) {
    }

    static synchronized void register(Registration<?> registration) {
        if (REGISTRATIONS.containsKey(registration.type()))
            throw new IllegalStateException("Payload type " + registration.type() + " is already registered");
        REGISTRATIONS.put(registration.type(), registration);
    }

    /** The registration of a payload type, or null when it was never registered. */
    public static synchronized Registration<?> find(CustomPacketPayload.Type<?> type) {
        return REGISTRATIONS.get(type);
    }

    /** For the launcher: every registered payload type, in registration order (read-only). */
    public static synchronized Map<CustomPacketPayload.Type<?>, Registration<?>> registrations() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(REGISTRATIONS));
    }
}
