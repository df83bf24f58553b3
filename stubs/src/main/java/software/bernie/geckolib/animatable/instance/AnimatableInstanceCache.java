// Stand-in for the host class software.bernie.geckolib.animatable.instance.AnimatableInstanceCache: only the members this project calls.
package software.bernie.geckolib.animatable.instance;

public class AnimatableInstanceCache {
}
