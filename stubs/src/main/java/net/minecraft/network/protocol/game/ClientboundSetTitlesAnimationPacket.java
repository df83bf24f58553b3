// Stand-in for the host class net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket: only the members this project calls.
package net.minecraft.network.protocol.game;

public class ClientboundSetTitlesAnimationPacket {
}
