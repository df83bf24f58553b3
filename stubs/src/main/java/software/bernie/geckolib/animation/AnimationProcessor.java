// Stand-in for GeckoLib's AnimationProcessor: the bones a model's animations act on, by name.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.GeoBone;

public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, GeoBone> bones = new HashMap<>();

    /** The bone named {@code name} of the active model, or null if there is none. */
    @Nullable
    public GeoBone getBone(String name) {
        return bones.get(name);
    }
}
