// Stand-in for Minecraft's Stat: one statistic (a stat type applied to a value).
package net.minecraft.stats;

public final class Stat<T> {
    private final StatType<T> type;
    private final T value;

    Stat(StatType<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public String toString() { return "Stat{" + type + ":" + value + "}"; }
}
