/*
 * Defines one payload with a hand-written codec: the entity id as a VarInt, then scythes and slash
 * as one byte each.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * An entity id together with its scythe and slash counts, each count sent as a single byte.
 */
public record SymbiosisPayload(int entity, int scythes, int slash) implements CustomPacketPayload {
    public static final Type<SymbiosisPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "symbiosis"));
    /**
     * writeByte keeps only the low eight bits and readByte returns a signed byte, so only values
     * from -128 to 127 come back unchanged; 200 is read back as -56. The reader must consume the
     * fields in the order the writer emits them.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SymbiosisPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.entity);
                buf.writeByte(p.scythes);
                buf.writeByte(p.slash);
            },
            buf -> new SymbiosisPayload(buf.readVarInt(), buf.readByte(), buf.readByte()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
