// Stand-in for Minecraft's Stats: the statistics this project reads.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;

public final class Stats {
    private Stats() {}

    public static final StatType<ResourceLocation> CUSTOM = new StatType<>("minecraft:custom");
    /**
     * Unlike Minecraft, these ids are not registered as custom stats here.
     */
    public static final ResourceLocation MOB_KILLS = ResourceLocation.withDefaultNamespace("mob_kills");
    public static final ResourceLocation PLAYER_KILLS = ResourceLocation.withDefaultNamespace("player_kills");
}
