// Stand-in for the host class software.bernie.geckolib.animation.Animation: only the members this project calls.
package software.bernie.geckolib.animation;

public class Animation {
    public static class LoopType {
    }
}
