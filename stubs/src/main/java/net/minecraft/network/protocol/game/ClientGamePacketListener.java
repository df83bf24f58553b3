// Stand-in for the host class net.minecraft.network.protocol.game.ClientGamePacketListener: only the members this project calls.
package net.minecraft.network.protocol.game;

public class ClientGamePacketListener {
}
