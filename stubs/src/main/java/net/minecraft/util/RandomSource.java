// Stand-in for Minecraft's RandomSource: a seedable random number source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /**
     * This wraps java.util.Random, while Minecraft's create gives its own legacy source, which
     * throws when used from several threads at once.
     */
    static RandomSource create() { return new JavaRandom(new Random()); }

    static RandomSource create(long seed) { return new JavaRandom(new Random(seed)); }

    int nextInt();

    int nextInt(int bound);

    /** A number in [origin, bound). */
    default int nextInt(int origin, int bound) {
        if (origin >= bound) throw new IllegalArgumentException("bound - origin is non positive");
        return origin + nextInt(bound - origin);
    }

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    /** The plain implementation over java.util.Random. */
    final class JavaRandom implements RandomSource {
        private final Random random;

        JavaRandom(Random random) { this.random = random; }

        @Override public int nextInt() { return random.nextInt(); }

        @Override public int nextInt(int bound) { return random.nextInt(bound); }

        @Override public long nextLong() { return random.nextLong(); }

        @Override public boolean nextBoolean() { return random.nextBoolean(); }

        @Override public float nextFloat() { return random.nextFloat(); }

        @Override public double nextDouble() { return random.nextDouble(); }

        @Override public double nextGaussian() { return random.nextGaussian(); }
    }
}
