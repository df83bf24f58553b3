// Stand-in for Minecraft's PlayerList: the players on the server, by UUID.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Adds a joining player to the list and to its level, then announces the login (the host does
     * this on login). A player with the in-process client's profile is that client's player, as the
     * owner of the host's integrated server is: the client joins (and takes over from an earlier
     * player of its profile) before the login is announced, as the host's login packet reaches it
     * first.
     */
    public void placeNewPlayer(ServerPlayer player) {
        if (players.contains(player)) return;
        Minecraft client = Minecraft.getInstance();
        boolean own = player.getGameProfile().equals(client.getGameProfile());
        if (own && client.getConnection() != null) {
            ServerPlayer earlier = client.getConnection().getServerPlayer();
            earlier.server.getPlayerList().remove(earlier);
        }
        players.add(player);
        server.getProfileCache().add(player.getGameProfile());
        player.serverLevel().addFreshEntity(player);
        if (own) {
            player.connection.setClient(new ClientPacketListener(client, player));
            player.connection.client().handleLogin();
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /**
     * A player leaves: the logout is announced, the player leaves its level and the list, and its
     * client (if it has one here) is disconnected.
     */
    public void remove(ServerPlayer player) {
        if (!players.contains(player)) return;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.remove(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        if (player.connection.client() != null) {
            player.connection.setClient(null);
            Minecraft.getInstance().clearClientLevel();
        }
    }

    public List<ServerPlayer> getPlayers() { return Collections.unmodifiableList(players); }

    /** Sends a message to every player (above the hotbar when overlay is true). */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer p : List.copyOf(players)) {
            if (overlay) p.displayClientMessage(message, true);
            else p.sendSystemMessage(message);
        }
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }
}
