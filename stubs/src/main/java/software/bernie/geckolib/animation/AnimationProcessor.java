// Stand-in for GeckoLib's AnimationProcessor: the bones a model's animations act on, by name.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, GeoBone> bones = new HashMap<>();

    /** Makes the bones of {@code model} the ones animated (and found by name). */
    public void setActiveModel(BakedGeoModel model) {
        bones.clear();
        model.topLevelBones().forEach(this::register);
    }

    private void register(GeoBone bone) {
        bones.put(bone.getName(), bone);
        bone.getChildBones().forEach(this::register);
    }

    /** The bone named {@code name} of the active model, or null if there is none. */
    @Nullable
    public GeoBone getBone(String name) {
        return bones.get(name);
    }
}
