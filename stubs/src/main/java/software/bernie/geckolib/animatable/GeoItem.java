// Stand-in for GeckoLib's GeoItem: an animated item; one item object serves every stack.
package software.bernie.geckolib.animatable;

public interface GeoItem extends GeoAnimatable {
}
