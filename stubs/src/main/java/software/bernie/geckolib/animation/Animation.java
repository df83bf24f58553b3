// Stand-in for GeckoLib's Animation: only its loop types, which RawAnimation stages carry.
package software.bernie.geckolib.animation;

public final class Animation {
    private Animation() {
    }

    /** How a stage ends: once, once and hold the last frame, or looping. */
    public enum LoopType {
        PLAY_ONCE,
        HOLD_ON_LAST_FRAME,
        LOOP
    }
}
