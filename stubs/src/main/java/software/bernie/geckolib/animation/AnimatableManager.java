// Stand-in for the host class software.bernie.geckolib.animation.AnimatableManager: only the members this project calls.
package software.bernie.geckolib.animation;

public class AnimatableManager {
    public static class ControllerRegistrar {
    }
}
