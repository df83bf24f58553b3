/*
 * Sends an entity's Arjuna form from server to client as a var-int entity id and a one-byte flag,
 * encoded by STREAM_CODEC and routed by the TYPE that type() returns.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Tells clients which Arjuna form the entity {@code entityId} is in.
 */
public record ArjunaFormPayload(int entityId, boolean human) implements CustomPacketPayload {

    public static final Type<ArjunaFormPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "arjuna_form"));
    /**
     * Encoding writes entityId and then human, and decoding reads them in that same order; an id
     * of 300 needs two var-int bytes, so that message body is three bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ArjunaFormPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ArjunaFormPayload::entityId,
                    ByteBufCodecs.BOOL, ArjunaFormPayload::human,
                    ArjunaFormPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
