/*
 * Tells the client whether corruption is unlocked, as one boolean encoded by STREAM_CODEC and
 * identified by TYPE.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CorruptionUnlockPayload(boolean unlocked) implements CustomPacketPayload {

    public static final Type<CorruptionUnlockPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "corruption_unlock"));
    /**
     * BOOL takes one byte, so the entire payload body is a single byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CorruptionUnlockPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, CorruptionUnlockPayload::unlocked,
                    CorruptionUnlockPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
