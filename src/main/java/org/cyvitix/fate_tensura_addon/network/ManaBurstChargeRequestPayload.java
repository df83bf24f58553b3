/*
 * Carries a tier number and a released flag as one payload, written as a var-int followed by a
 * one-byte boolean.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ManaBurstChargeRequestPayload(int tier, boolean released) implements CustomPacketPayload {
    public static final Type<ManaBurstChargeRequestPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "mana_burst_charge_request"));

    /**
     * The wire order is tier, then released. A tier from 0 to 127 makes the whole body two bytes,
     * 128 makes it three, and a negative tier makes the var-int alone five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ManaBurstChargeRequestPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ManaBurstChargeRequestPayload::tier,
            ByteBufCodecs.BOOL, ManaBurstChargeRequestPayload::released,
            ManaBurstChargeRequestPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
