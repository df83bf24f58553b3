/*
 * Sends an entity number and its crest count under the crest_flowers id, writing the entity as a
 * VarInt and the count as one byte.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Entity id plus its crest count; the count travels as a single byte. */
public record CrestFlowersPayload(int entity, int crests) implements CustomPacketPayload {
    public static final Type<CrestFlowersPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "crest_flowers"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CrestFlowersPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeVarInt(p.entity);
                        // writeByte keeps only the low 8 bits and readByte sign-extends them, so
                        // only counts from -128 to 127 survive the trip; a count of 200 is read
                        // back as -56.
                        buf.writeByte(p.crests);
                    },
                    buf -> new CrestFlowersPayload(buf.readVarInt(), buf.readByte()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
