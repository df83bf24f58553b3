// Stand-in for the host class software.bernie.geckolib.cache.object.GeoCube: only the members this project calls.
package software.bernie.geckolib.cache.object;

public class GeoCube {
}
