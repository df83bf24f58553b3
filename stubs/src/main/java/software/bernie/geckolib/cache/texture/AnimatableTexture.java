// Stand-in for GeckoLib's AnimatableTexture: animated (flip-book) textures.
package software.bernie.geckolib.cache.texture;

import net.minecraft.resources.ResourceLocation;

public final class AnimatableTexture {
    private AnimatableTexture() {
    }

    /** Would advance the flip-book texture {@code texture} to {@code tick}; no texture is drawn here. */
    public static void setAndUpdate(ResourceLocation texture, int tick) {
    }
}
