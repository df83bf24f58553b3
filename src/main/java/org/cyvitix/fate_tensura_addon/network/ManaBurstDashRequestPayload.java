/*
 * Carries one int, direction, as the only field of the payload, encoded as a single var-int.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ManaBurstDashRequestPayload(int direction) implements CustomPacketPayload {
    public static final Type<ManaBurstDashRequestPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "mana_burst_dash_request"));

    /**
     * With a single field, the body is just that var-int. A direction of 0 to 127 takes one byte,
     * 128 takes two, and any negative value takes five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ManaBurstDashRequestPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ManaBurstDashRequestPayload::direction,
            ManaBurstDashRequestPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
