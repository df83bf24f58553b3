// Stand-in for the host class net.minecraft.stats.Stats: only the members this project calls.
package net.minecraft.stats;

public class Stats {
}
