/*
 * Tells whether an entity is downed, sent under the downed id as a VarInt entity number followed
 * by one boolean byte.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Whether an entity is in the downed state. */
public record DownedPayload(int entity, boolean downed) implements CustomPacketPayload {
    public static final Type<DownedPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "downed"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DownedPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        // The write order here must match the read order below: VarInt first, then
                        // boolean.
                        buf.writeVarInt(p.entity);
                        buf.writeBoolean(p.downed);
                    },
                    buf -> new DownedPayload(buf.readVarInt(), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
