/*
 * Carries one effect event whose codec is written by hand with StreamCodec.of rather than
 * composite. The writer emits kind, entity, three doubles, a float and ticks. The reader must
 * consume exactly that sequence, and Java evaluates the constructor arguments left to right, which
 * keeps each read aligned with its write.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Azrael visual effect; {@code kind} is {@link #DARK} or {@link #FORM}.
 */
public record AzraelFxPayload(int kind, int entity, double x, double y, double z, float radius, int ticks)
        implements CustomPacketPayload {

    /**
     * The codec writes kind as a plain VAR_INT, so values other than these two constants pass
     * through unchanged.
     */
    public static final int DARK = 0;
    public static final int FORM = 1;
    public static final CustomPacketPayload.Type<AzraelFxPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "azrael_fx"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AzraelFxPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.kind);
                buf.writeVarInt(p.entity);
                // The position goes as full 8-byte doubles, 24 bytes in all, unlike the float
                // vectors used by other payloads.
                buf.writeDouble(p.x);
                buf.writeDouble(p.y);
                buf.writeDouble(p.z);
                // The float radius sits between the varints and must be read back with readFloat
                // at the same point.
                buf.writeFloat(p.radius);
                buf.writeVarInt(p.ticks);
            },
            buf -> new AzraelFxPayload(buf.readVarInt(), buf.readVarInt(), buf.readDouble(), buf.readDouble(),
                    buf.readDouble(), buf.readFloat(), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
