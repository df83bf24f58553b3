/*
 * Defines one network payload that carries a single int, identified by the path shana_oh_move in
 * the fate_tensura_addon namespace.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Carries the index of a move to perform.
 */
public record ShanaOhMovePayload(int action) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ShanaOhMovePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "shana_oh_move"));

    /**
     * The action is written as a VarInt, so 0 to 127 takes one byte, 300 takes two, and any
     * negative value takes five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShanaOhMovePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ShanaOhMovePayload::action,
            ShanaOhMovePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
