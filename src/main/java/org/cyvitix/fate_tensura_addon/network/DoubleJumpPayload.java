package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client to server: the player spent their double jump in the air. Carries no data; receiving the
 * payload is the whole message.
 */
public record DoubleJumpPayload() implements CustomPacketPayload {
    /** The record has no fields, so every instance is equal; this one is shared. */
    public static final DoubleJumpPayload INSTANCE = new DoubleJumpPayload();

    public static final Type<DoubleJumpPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "double_jump"));

    /** Writes no bytes; every decoded payload is INSTANCE. */
    public static final StreamCodec<RegistryFriendlyByteBuf, DoubleJumpPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
