// Stand-in for GeckoLib's PlayState: what an animation handler asks of its controller.
package software.bernie.geckolib.animation;

public enum PlayState {
    CONTINUE,
    STOP
}
