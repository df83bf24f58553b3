// Stand-in for the host class software.bernie.geckolib.animation.RawAnimation: only the members this project calls.
package software.bernie.geckolib.animation;

public class RawAnimation {
}
