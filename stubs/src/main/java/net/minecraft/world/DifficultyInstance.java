// Stand-in for Minecraft's DifficultyInstance: passed to finalizeSpawn; the project reads nothing from it.
package net.minecraft.world;

public class DifficultyInstance {
}
