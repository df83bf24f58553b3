// Stand-in for the host class net.minecraft.stats.ServerStatsCounter: only the members this project calls.
package net.minecraft.stats;

public class ServerStatsCounter {
}
