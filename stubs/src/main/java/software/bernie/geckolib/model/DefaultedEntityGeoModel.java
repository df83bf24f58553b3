// Stand-in for the host class software.bernie.geckolib.model.DefaultedEntityGeoModel: only the members this project calls.
package software.bernie.geckolib.model;

public class DefaultedEntityGeoModel<T extends software.bernie.geckolib.animatable.GeoAnimatable> extends GeoModel<T> {
}
