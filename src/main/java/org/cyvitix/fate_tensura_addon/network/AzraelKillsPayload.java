/*
 * Sends a flag and two counters in one small payload. StreamCodec.composite encodes them in the
 * order bossSlain, kills, bosses and decodes them back in that order into the canonical
 * constructor.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AzraelKillsPayload(boolean bossSlain, int kills, int bosses)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<AzraelKillsPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "azrael_kills"));
    /**
     * With both counts under 128 the body is three bytes: one for the BOOL and one per VAR_INT. A
     * count of 200 would take two bytes, and any negative count would take five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AzraelKillsPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, AzraelKillsPayload::bossSlain,
            ByteBufCodecs.VAR_INT, AzraelKillsPayload::kills,
            ByteBufCodecs.VAR_INT, AzraelKillsPayload::bosses,
            AzraelKillsPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
