// Stand-in for Minecraft's CustomPacketPayload: a mod payload identified by its Type.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The id of a payload kind. */
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
