// Stand-in for Minecraft's Difficulty: the world difficulty levels.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL,
    NORMAL
}
