// Stand-in for the host class software.bernie.geckolib.animation.PlayState: only the members this project calls.
package software.bernie.geckolib.animation;

public class PlayState {
}
