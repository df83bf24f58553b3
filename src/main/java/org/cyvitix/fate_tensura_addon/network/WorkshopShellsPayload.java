/*
 * Carries four independent long arrays: own shells, others' shells, and their winter counterparts.
 * The payload uses the "fate_tensura_addon:workshop_shells" id. A hand-written codec writes and
 * reads the arrays in one fixed order.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Sends the own and others' shell lists, plus their winter counterparts,
 * as four long arrays.
 */
public record WorkshopShellsPayload(long[] own, long[] others,
                                     long[] winterOwn, long[] winterOthers) implements CustomPacketPayload {

    public static final Type<WorkshopShellsPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "workshop_shells"));

    /**
     * StreamCodec.of takes the encoder first and the decoder second, wrapping the two private
     * helpers below.
     */
    public static final StreamCodec<FriendlyByteBuf, WorkshopShellsPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> encode(buf, p),
            WorkshopShellsPayload::decode
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static WorkshopShellsPayload decode(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so the four reads fill own, others, winterOwn,
        // winterOthers in the order encode wrote them.
        return new WorkshopShellsPayload(buf.readLongArray(), buf.readLongArray(),
                buf.readLongArray(), buf.readLongArray());
    }

    private static void encode(FriendlyByteBuf buf, WorkshopShellsPayload p) {
        // Each writeLongArray call writes a var-int length followed by 8 bytes per element. For
        // example, an empty array costs one byte, and three elements cost 1 + 24 bytes.
        buf.writeLongArray(p.own);
        buf.writeLongArray(p.others);
        buf.writeLongArray(p.winterOwn);
        buf.writeLongArray(p.winterOthers);
    }
}
