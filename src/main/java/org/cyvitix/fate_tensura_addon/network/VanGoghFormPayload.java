/*
 * Tells whether the Van Gogh form of one entity is on. The payload is identified by the
 * "fate_tensura_addon:van_gogh_form" channel id.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Tells whether the Van Gogh form of entity {@code entityId} is on.
 */
public record VanGoghFormPayload(int entityId, boolean on) implements CustomPacketPayload {
    public static final Type<VanGoghFormPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "van_gogh_form"));
    /**
     * The entity id is written first as a var-int, then the flag as a single boolean byte. The
     * composite codec rebuilds the record through its canonical constructor in that same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VanGoghFormPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, VanGoghFormPayload::entityId,
                    ByteBufCodecs.BOOL, VanGoghFormPayload::on,
                    VanGoghFormPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
