/*
 * Defines a payload type with no fields, so the receiver learns nothing from it but its id.
 */
package org.cyvitix.fate_tensura_addon.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Carries no data; receiving the payload is the whole message. */
public record MedbMountInventoryPayload() implements CustomPacketPayload {
    public static final Type<MedbMountInventoryPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "medb_mount_inventory"));

    /**
     * unit writes no bytes and returns this same instance on every decode. A record with no
     * components equals every other instance of itself, so any instance passes the encoder's
     * equality check against it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MedbMountInventoryPayload> STREAM_CODEC =
            StreamCodec.unit(new MedbMountInventoryPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
