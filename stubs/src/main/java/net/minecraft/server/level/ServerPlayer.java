// Stand-in for the host class net.minecraft.server.level.ServerPlayer: only the members this project calls.
package net.minecraft.server.level;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
}
