// Stand-in for NeoForge's ServerLifecycleHooks: knows the server that is running.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {}

    /** The running server, or null when none is (set by ServerStartingEvent, cleared by ServerStoppedEvent). */
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Host side: the server lifecycle events set and clear the running server. */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
