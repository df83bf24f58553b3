// Stand-in for NeoForge's ServerStoppedEvent: the server has stopped (game bus).
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class ServerStoppedEvent extends ServerLifecycleEvent {
    /** For the launcher: post on NeoForge.EVENT_BUS last; afterwards no server is running. */
    public ServerStoppedEvent(MinecraftServer server) {
        super(server);
        ServerLifecycleHooks.setCurrentServer(null);
    }
}
