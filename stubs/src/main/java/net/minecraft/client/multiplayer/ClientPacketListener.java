// Stand-in for Minecraft's ClientPacketListener: the client's connection, here knowing the players of the client's level.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The players in the client's level (one entry per profile, kept across calls). */
    public Collection<PlayerInfo> getOnlinePlayers() {
        Map<UUID, PlayerInfo> current = new LinkedHashMap<>();
        if (minecraft.level != null) {
            for (Player player : minecraft.level.players()) {
                UUID id = player.getGameProfile().getId();
                current.put(id, players.computeIfAbsent(id, k -> new PlayerInfo(player.getGameProfile())));
            }
        }
        players.keySet().retainAll(current.keySet());
        return current.values();
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        for (PlayerInfo info : getOnlinePlayers()) {
            if (info.getProfile().getId().equals(id)) return info;
        }
        return null;
    }
}
