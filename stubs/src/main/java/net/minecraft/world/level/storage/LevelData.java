// Stand-in for Minecraft's LevelData: per-world data a level reads (time of day, game time, hardcore).
package net.minecraft.world.level.storage;

import net.minecraft.world.Difficulty;

public class LevelData {
    private final boolean hardcore;
    private Difficulty difficulty = Difficulty.NORMAL;
    private long gameTime;
    private long dayTime;
    private boolean raining;

    public LevelData(boolean hardcore) {
        this.hardcore = hardcore;
    }

    public boolean isHardcore() { return hardcore; }

    public Difficulty getDifficulty() { return difficulty; }

    /**
     * Never true in this stub, which has no setter, unlike vanilla, where the weather changes it.
     */
    public boolean isRaining() { return raining; }

    public long getGameTime() { return gameTime; }

    public void setGameTime(long gameTime) { this.gameTime = gameTime; }

    public long getDayTime() { return dayTime; }

    public void setDayTime(long dayTime) { this.dayTime = dayTime; }
}
