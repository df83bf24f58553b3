/*
 * Sends an on/off flag for the lamia form of one entity, which is named by its network id.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Turns the lamia form of {@code entityId} on or off. */
public record LamiaFormPayload(int entityId, boolean on) implements CustomPacketPayload {

    public static final Type<LamiaFormPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
            "fate_tensura_addon", "lamia_form"));

    /**
     * Writes the id as a VarInt and then one byte for the flag; the codec is bound to the
     * registry-aware buffer type even though neither field needs registry access.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LamiaFormPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, LamiaFormPayload::entityId,
            ByteBufCodecs.BOOL, LamiaFormPayload::on,
            LamiaFormPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
