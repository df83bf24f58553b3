package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server → client payload for the territory overlay. Carries a flat per-chunk flag grid
 * for a window of {@code radius} around the chunk {@code centerX}, {@code centerZ}.
 */
public record ChunkOverlayPayload(int centerX, int centerZ, int radius, byte[] ownedFlags) implements CustomPacketPayload {

    public static final Type<ChunkOverlayPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "chunk_overlay"));

    /**
     * BYTE_ARRAY writes a var-int length and then the bytes, so the grid's size travels with it.
     * The centre coordinates are var-ints, and a negative chunk coordinate takes five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ChunkOverlayPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ChunkOverlayPayload::centerX,
                    ByteBufCodecs.VAR_INT, ChunkOverlayPayload::centerZ,
                    ByteBufCodecs.VAR_INT, ChunkOverlayPayload::radius,
                    ByteBufCodecs.BYTE_ARRAY, ChunkOverlayPayload::ownedFlags,
                    ChunkOverlayPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
