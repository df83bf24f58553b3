// Stand-in for GeckoLib's DefaultedGeoModel: derives the three resource paths from one id.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public abstract class DefaultedGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    private final ResourceLocation assetSubpath;

    /** {@code ns:name} gives geo/SUB/name.geo.json, textures/SUB/name.png, animations/SUB/name.animation.json. */
    protected DefaultedGeoModel(ResourceLocation assetSubpath) {
        this.assetSubpath = assetSubpath;
    }

    /** The folder under geo/, textures/ and animations/, such as "entity" or "item". */
    protected abstract String subtype();

    private ResourceLocation path(String folder, String extension) {
        return ResourceLocation.fromNamespaceAndPath(assetSubpath.getNamespace(),
                folder + "/" + subtype() + "/" + assetSubpath.getPath() + extension);
    }

    @Override
    public ResourceLocation getModelResource(T animatable) {
        return path("geo", ".geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        return path("textures", ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        return path("animations", ".animation.json");
    }
}
