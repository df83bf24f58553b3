// Stand-in for the host class software.bernie.geckolib.animatable.GeoBlockEntity: only the members this project calls.
package software.bernie.geckolib.animatable;

public interface GeoBlockEntity extends GeoAnimatable {
}
