package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Syncs a gold dome field.
 *
 * @param ownerId the field holder's entity id
 * @param x       field center
 * @param y       field center
 * @param z       field center
 * @param radius  blocks
 * @param ticks   duration in ticks
 */
public record GoldDomePayload(int ownerId, double x, double y, double z, float radius,
                              int ticks) implements CustomPacketPayload {

    public static final Type<GoldDomePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "gold_dome"));

    /**
     * The fixed part is three 8-byte doubles plus a 4-byte float, which is 28 bytes, followed by
     * two VAR_INTs. A 200-tick dome, ten seconds, adds 2 bytes for ticks. The field order here is
     * the wire order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GoldDomePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, GoldDomePayload::ownerId,
            ByteBufCodecs.DOUBLE, GoldDomePayload::x,
            ByteBufCodecs.DOUBLE, GoldDomePayload::y,
            ByteBufCodecs.DOUBLE, GoldDomePayload::z,
            ByteBufCodecs.FLOAT, GoldDomePayload::radius,
            ByteBufCodecs.VAR_INT, GoldDomePayload::ticks,
            GoldDomePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
