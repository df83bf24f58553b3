// Stand-in for the host class net.minecraft.world.level.GameType: only the members this project calls.
package net.minecraft.world.level;

public class GameType {
}
