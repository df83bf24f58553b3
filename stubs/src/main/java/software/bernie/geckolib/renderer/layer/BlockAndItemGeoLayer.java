// Stand-in for the host class software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer: only the members this project calls.
package software.bernie.geckolib.renderer.layer;

public class BlockAndItemGeoLayer<T extends software.bernie.geckolib.animatable.GeoAnimatable> extends GeoRenderLayer<T> {
}
