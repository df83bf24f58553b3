// Stand-in for the host class software.bernie.geckolib.cache.object.GeoVertex: only the members this project calls.
package software.bernie.geckolib.cache.object;

public class GeoVertex {
}
