// Stand-in for the host class net.minecraft.server.level.ServerPlayerGameMode: only the members this project calls.
package net.minecraft.server.level;

public class ServerPlayerGameMode {
}
