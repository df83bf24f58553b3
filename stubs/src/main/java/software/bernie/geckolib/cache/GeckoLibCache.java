// Stand-in for the host class software.bernie.geckolib.cache.GeckoLibCache: only the members this project calls.
package software.bernie.geckolib.cache;

public class GeckoLibCache {
}
