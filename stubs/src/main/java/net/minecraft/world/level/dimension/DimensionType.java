// Stand-in for Minecraft's DimensionType: the fixed traits of a dimension (height range, sky, time, heat).
package net.minecraft.world.level.dimension;

import java.util.OptionalLong;

public record DimensionType(OptionalLong fixedTime, boolean hasSkyLight, boolean ultraWarm, int minY, int height) {
    public static final DimensionType OVERWORLD = new DimensionType(OptionalLong.empty(), true, false, -64, 384);
    public static final DimensionType NETHER = new DimensionType(OptionalLong.of(18000L), false, true, 0, 256);
    public static final DimensionType END = new DimensionType(OptionalLong.of(6000L), false, false, 0, 256);

    public boolean hasFixedTime() { return fixedTime.isPresent(); }

    /** The sun's position in the cycle for a day time, from 0 to 1 (0 at noon, 0.5 at midnight). */
    public float timeOfDay(long dayTime) {
        long t = fixedTime.orElse(dayTime);
        return (float) (((t - 6000L) % 24000L + 24000L) % 24000L / 24000.0);
    }
}
