// Stand-in for the host class software.bernie.geckolib.renderer.GeoReplacedEntityRenderer: only the members this project calls.
package software.bernie.geckolib.renderer;

public class GeoReplacedEntityRenderer<T, U> {
}
