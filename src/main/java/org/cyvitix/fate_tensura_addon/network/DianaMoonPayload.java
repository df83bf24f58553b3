package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Syncs Diana's moon effect.
 *
 * @param ticks the duration of the effect in ticks
 */
public record DianaMoonPayload(int ticks) implements CustomPacketPayload {

    /** The scale of the moon visual. */
    public static final float SCALE = 3f;

    public static final Type<DianaMoonPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "diana_moon"));

    /**
     * Only ticks goes on the wire, as a VAR_INT: 200 ticks, ten seconds at 20 ticks per second,
     * takes 2 bytes. SCALE is never sent, so both sides read the constant.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DianaMoonPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, DianaMoonPayload::ticks, DianaMoonPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
