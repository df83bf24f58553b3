// Stand-in for GeckoLib's GeckoLibCache: baked models by resource location.
package software.bernie.geckolib.cache;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;

public final class GeckoLibCache {
    /** Filled by resource loading; no resource pack is loaded here, so it holds only what is put in. */
    private static final Map<ResourceLocation, BakedGeoModel> BAKED_MODELS = new HashMap<>();

    private GeckoLibCache() {
    }

    public static Map<ResourceLocation, BakedGeoModel> getBakedModels() {
        return BAKED_MODELS;
    }
}
