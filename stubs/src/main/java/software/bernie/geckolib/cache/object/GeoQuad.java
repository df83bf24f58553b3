// Stand-in for the host class software.bernie.geckolib.cache.object.GeoQuad: only the members this project calls.
package software.bernie.geckolib.cache.object;

public class GeoQuad {
}
