// Stand-in for NeoForge's ServerStoppingEvent: the server is about to stop (game bus).
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppingEvent extends ServerLifecycleEvent {
    /** For the launcher: post on NeoForge.EVENT_BUS when the server begins to stop. */
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}
