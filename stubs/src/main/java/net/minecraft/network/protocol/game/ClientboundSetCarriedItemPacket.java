// Stand-in for Minecraft's ClientboundSetCarriedItemPacket: the hotbar slot a client should select.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetCarriedItemPacket(int slot) implements Packet<ClientGamePacketListener> {
}
