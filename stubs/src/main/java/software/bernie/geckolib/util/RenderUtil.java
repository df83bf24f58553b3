// Stand-in for GeckoLib's RenderUtil: only the render clock this project reads.
package software.bernie.geckolib.util;

public final class RenderUtil {
    private static final long START = System.nanoTime();

    private RenderUtil() {
    }

    /** Ticks (1/20 s) of wall-clock time since the client started, with a fractional part. */
    public static double getCurrentTick() {
        return (System.nanoTime() - START) / 50_000_000.0;
    }
}
