// Stand-in for the host class net.minecraft.server.MinecraftServer: only the members this project calls.
package net.minecraft.server;

public class MinecraftServer {
}
