// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; packets sent to it are kept, not transmitted.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    private final List<Packet<?>> sent = new ArrayList<>();
    private ClientPacketListener client;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        sent.add(packet);
    }

    /** The in-process client at the other end of this connection, or null when no client plays as this player. */
    public ClientPacketListener client() {
        return client;
    }

    /** Joins the in-process client to this connection (null: it left). */
    public void setClient(ClientPacketListener client) {
        this.client = client;
    }

    /** The client closed its menu: the server's copy closes too, if it is the one open. */
    public void handleContainerClose(int containerId) {
        if (player.containerMenu.containerId == containerId) player.doCloseContainer();
    }

    /** Moves the player to a position and rotation (the host would also confirm it with the client). */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.moveTo(x, y, z, yRot, xRot);
    }
}
