// Stand-in for the host class software.bernie.geckolib.animatable.GeoEntity: only the members this project calls.
package software.bernie.geckolib.animatable;

public interface GeoEntity extends GeoAnimatable {
}
