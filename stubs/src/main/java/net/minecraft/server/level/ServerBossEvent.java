// Stand-in for Minecraft's ServerBossEvent: a boss bar on the server with the players who see it.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(name, color, overlay);
    }

    public void addPlayer(ServerPlayer player) { players.add(player); }

    public void removePlayer(ServerPlayer player) { players.remove(player); }

    public void removeAllPlayers() { players.clear(); }

    public void setVisible(boolean visible) { this.visible = visible; }
}
