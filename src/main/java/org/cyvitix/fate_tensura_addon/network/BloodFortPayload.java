/*
 * Sends a blood fort effect from server to client as one flat record: owner id, a double-precision
 * position, a radius and a lifetime. STREAM_CODEC encodes these field by field in declaration
 * order, and TYPE identifies the payload.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: a blood fort effect of {@code radius} at a position, owned by the entity
 *  {@code ownerId}, lasting {@code ticks}. */
public record BloodFortPayload(int ownerId, double x, double y, double z, float radius, int ticks)
        implements CustomPacketPayload {

    public static final Type<BloodFortPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "blood_fort"));
    /**
     * The six codecs run in record order on both encode and decode, so reordering a line here
     * changes the wire layout. With ownerId 42 and ticks 100 (one var-int byte each), three
     * doubles (24 bytes) and a float (4 bytes), the body is 30 bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BloodFortPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, BloodFortPayload::ownerId,
                    ByteBufCodecs.DOUBLE, BloodFortPayload::x,
                    ByteBufCodecs.DOUBLE, BloodFortPayload::y,
                    ByteBufCodecs.DOUBLE, BloodFortPayload::z,
                    ByteBufCodecs.FLOAT, BloodFortPayload::radius,
                    ByteBufCodecs.VAR_INT, BloodFortPayload::ticks,
                    BloodFortPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
