/*
 * Carries an entity id and a tick count as two variable-length ints under the
 * "fate_tensura_addon:transfiguration" channel id. Encoding and decoding must use the same field
 * order.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TransfigurationPayload(int entity, int ticks) implements CustomPacketPayload {
    public static final Type<TransfigurationPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "transfiguration"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TransfigurationPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> encode(buf, payload),
            TransfigurationPayload::decode
    );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    /**
     * Java evaluates constructor arguments left to right, so the first var-int read becomes entity
     * and the second becomes ticks, matching encode.
     */
    private static TransfigurationPayload decode(RegistryFriendlyByteBuf buf) { return new TransfigurationPayload(buf.readVarInt(), buf.readVarInt()); }
    /**
     * A var-int takes one byte for values 0 to 127. A negative value takes five bytes.
     */
    private static void encode(RegistryFriendlyByteBuf buf, TransfigurationPayload p) { buf.writeVarInt(p.entity); buf.writeVarInt(p.ticks); }
}
