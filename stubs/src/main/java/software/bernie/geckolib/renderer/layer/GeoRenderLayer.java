// Stand-in for the host class software.bernie.geckolib.renderer.layer.GeoRenderLayer: only the members this project calls.
package software.bernie.geckolib.renderer.layer;

public abstract class GeoRenderLayer<T extends software.bernie.geckolib.animatable.GeoAnimatable> {
}
