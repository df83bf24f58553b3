// Stand-in for the host class software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer: only the members this project calls.
package software.bernie.geckolib.renderer.layer;

public class AutoGlowingGeoLayer<T extends software.bernie.geckolib.animatable.GeoAnimatable> extends GeoRenderLayer<T> {
}
