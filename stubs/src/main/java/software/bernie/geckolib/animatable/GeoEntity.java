// Stand-in for GeckoLib's GeoEntity: an animated entity, one animation manager per entity.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public interface GeoEntity extends GeoAnimatable {
    /**
     * Starts the triggerable animation {@code animName} on the named controller (or on every
     * controller that knows it when {@code controllerName} is null).
     */
    default void triggerAnim(@Nullable String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(((Entity) this).getId())
                .tryTriggerAnimation(controllerName, animName);
    }
}
