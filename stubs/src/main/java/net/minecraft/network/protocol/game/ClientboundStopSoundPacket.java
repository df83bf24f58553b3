// Stand-in for the host class net.minecraft.network.protocol.game.ClientboundStopSoundPacket: only the members this project calls.
package net.minecraft.network.protocol.game;

public class ClientboundStopSoundPacket {
}
