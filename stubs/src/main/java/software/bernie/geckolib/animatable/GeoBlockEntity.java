// Stand-in for GeckoLib's GeoBlockEntity: an animated block entity, one animation manager per block.
package software.bernie.geckolib.animatable;

import org.jetbrains.annotations.Nullable;

public interface GeoBlockEntity extends GeoAnimatable {
    /**
     * Starts the triggerable animation {@code animName} on the named controller (or on every
     * controller that knows it when {@code controllerName} is null).
     */
    default void triggerAnim(@Nullable String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(0).tryTriggerAnimation(controllerName, animName);
    }
}
