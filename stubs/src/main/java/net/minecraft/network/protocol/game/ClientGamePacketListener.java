// Stand-in for Minecraft's ClientGamePacketListener: the client's game-phase packet receiver.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
}
