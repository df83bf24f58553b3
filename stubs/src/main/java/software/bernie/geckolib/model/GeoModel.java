// Stand-in for the host class software.bernie.geckolib.model.GeoModel: only the members this project calls.
package software.bernie.geckolib.model;

public abstract class GeoModel<T extends software.bernie.geckolib.animatable.GeoAnimatable> {
}
