// Stand-in for the host class software.bernie.geckolib.animatable.GeoReplacedEntity: only the members this project calls.
package software.bernie.geckolib.animatable;

public interface GeoReplacedEntity extends GeoAnimatable {
}
