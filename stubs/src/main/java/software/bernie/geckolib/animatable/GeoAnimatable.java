// Stand-in for GeckoLib's GeoAnimatable: anything with animation controllers and an instance cache.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.RenderUtil;

public interface GeoAnimatable {
    /** Adds this animatable's controllers; run once per manager when the cache first builds it. */
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    /** The animation clock for {@code object}, in ticks; by default the render clock. */
    default double getTick(Object object) {
        return RenderUtil.getCurrentTick();
    }
}
