// Stand-in for the host class net.minecraft.server.level.ServerLevel: only the members this project calls.
package net.minecraft.server.level;

public class ServerLevel extends net.minecraft.world.level.Level implements net.minecraft.world.level.WorldGenLevel {
}
