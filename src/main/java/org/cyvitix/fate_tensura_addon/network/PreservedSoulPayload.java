/*
 * Carries an entity id and an on flag, encoded as a var-int followed by a boolean.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PreservedSoulPayload(int entityId, boolean on) implements CustomPacketPayload {
    public static final Type<PreservedSoulPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "preserved_soul"));

    /**
     * Wire order is entityId, then on. Id 42 with on set encodes as two bytes, 0x2A then 0x01; an
     * id of 128 or more adds bytes to the var-int.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PreservedSoulPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, PreservedSoulPayload::entityId,
            ByteBufCodecs.BOOL, PreservedSoulPayload::on,
            PreservedSoulPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
