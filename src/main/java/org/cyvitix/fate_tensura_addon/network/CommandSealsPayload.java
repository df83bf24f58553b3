/*
 * Sends an entity's command-seal counts from server to client. STREAM_CODEC writes entity, seals
 * and superior in that order, using a hand-written encoder and decoder that must stay in step with
 * each other.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server → client: the command-seal counts of the entity {@code entity}.
 * {@code seals} is sent as a single byte.
 */
public record CommandSealsPayload(int entity, int seals, int superior)
        implements CustomPacketPayload {

    public static final Type<CommandSealsPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "command_seals"));
    /**
     * writeByte keeps only the low eight bits of seals and readByte sign-extends them, so only
     * values from -128 to 127 come back unchanged; 3 round-trips as 3, while 200 reads back as
     * -56.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CommandSealsPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> { buf.writeVarInt(p.entity); buf.writeByte(p.seals); buf.writeVarInt(p.superior); },
                    buf -> new CommandSealsPayload(buf.readVarInt(), buf.readByte(), buf.readVarInt()));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
