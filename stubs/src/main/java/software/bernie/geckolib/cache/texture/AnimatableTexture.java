// Stand-in for the host class software.bernie.geckolib.cache.texture.AnimatableTexture: only the members this project calls.
package software.bernie.geckolib.cache.texture;

public class AnimatableTexture {
}
