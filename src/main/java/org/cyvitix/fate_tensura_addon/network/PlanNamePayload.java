/*
 * Carries one string in a payload whose codec bounds its length when writing and when reading.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** A plan name, limited to 64 characters on the wire. */
public record PlanNamePayload(String name) implements CustomPacketPayload {
    public static final Type<PlanNamePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "plan_name"));

    /**
     * writeUtf with limit 64 throws if the name is longer, and readUtf with the same limit throws
     * on a longer string while decoding, so both sides must use the same 64. An empty name is
     * allowed and encodes as a single zero length byte.
     */
    public static final StreamCodec<FriendlyByteBuf, PlanNamePayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeUtf(p.name, 64),
            buf -> new PlanNamePayload(buf.readUtf(64)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
