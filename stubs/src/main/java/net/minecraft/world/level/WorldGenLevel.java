// Stand-in for Minecraft's WorldGenLevel: the level view structure pieces place blocks through.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
}
