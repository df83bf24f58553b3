// Stand-in for the host class net.minecraft.server.players.GameProfileCache: only the members this project calls.
package net.minecraft.server.players;

public class GameProfileCache {
}
