/*
 * Sends a list of entity ids as one payload, using a hand-written codec that caps the count at
 * 4096 when writing and when reading.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** A list of entity ids; decoding reads at most 4096 of them. */
public record OneMillionEyesPayload(int[] ids) implements CustomPacketPayload {
    public static final Type<OneMillionEyesPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "one_million_eyes"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OneMillionEyesPayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> {
                // The encoder writes at most 4096 ids, so a 5000-entry array arrives as its first
                // 4096 entries. The count written always matches the number of ids that follow it.
                final int n = Math.min(4096, p.ids.length);
                buf.writeVarInt(n);
                for (int i = 0; i < n; i++) buf.writeVarInt(p.ids[i]);
            }, buf -> {
                // The array length comes from the count on the wire, so an empty list decodes to a
                // zero-length array; the ids are then read back in their original order.
                final int[] ids = new int[Math.min(4096, buf.readVarInt())];
                for (int i = 0; i < ids.length; i++) ids[i] = buf.readVarInt();
                return new OneMillionEyesPayload(ids);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
