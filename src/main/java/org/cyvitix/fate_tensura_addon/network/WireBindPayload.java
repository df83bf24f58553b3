/*
 * Carries a wire binding between two entity ids, an anchor value and a tick duration under the
 * "fate_tensura_addon:wire_bind" id. The codec writes the four fields in declaration order.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Binds wire {@code boundId} to {@code otherId} at {@code anchor} for
 * {@code ticks} ticks.
 */
public record WireBindPayload(int boundId, int otherId, long anchor, int ticks)
        implements CustomPacketPayload {

    public static final Type<WireBindPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "wire_bind"));

    /**
     * The integer fields use different encodings. boundId and ticks are var-ints, otherId is
     * always four fixed bytes, and anchor is a var-long of up to ten bytes. Changing any entry
     * alters the wire layout, so both sides must agree.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WireBindPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, WireBindPayload::boundId,
                    ByteBufCodecs.INT, WireBindPayload::otherId,
                    ByteBufCodecs.VAR_LONG, WireBindPayload::anchor,
                    ByteBufCodecs.VAR_INT, WireBindPayload::ticks,
                    WireBindPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
