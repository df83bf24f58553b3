// Stand-in for the host class software.bernie.geckolib.animatable.GeoAnimatable: only the members this project calls.
package software.bernie.geckolib.animatable;

public interface GeoAnimatable {
}
