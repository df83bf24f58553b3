// Stand-in for GeckoLib's GeoCube: the faces of one baked cube (a face may be null when absent).
package software.bernie.geckolib.cache.object;

public record GeoCube(GeoQuad[] quads) {
}
