// Stand-in for Minecraft's UniformInt: an int drawn evenly from [min, max].
package net.minecraft.util.valueproviders;

/**
 * Only the bounds are kept, so unlike Minecraft's UniformInt it cannot sample a value.
 */
public class UniformInt extends IntProvider {
    private final int minInclusive;
    private final int maxInclusive;

    private UniformInt(int minInclusive, int maxInclusive) {
        this.minInclusive = minInclusive;
        this.maxInclusive = maxInclusive;
    }

    public static UniformInt of(int minInclusive, int maxInclusive) {
        if (maxInclusive < minInclusive) throw new IllegalArgumentException("max must be >= min");
        return new UniformInt(minInclusive, maxInclusive);
    }
}
