// Stand-in for the host class software.bernie.geckolib.renderer.GeoArmorRenderer: only the members this project calls.
package software.bernie.geckolib.renderer;

public class GeoArmorRenderer<T> {
}
