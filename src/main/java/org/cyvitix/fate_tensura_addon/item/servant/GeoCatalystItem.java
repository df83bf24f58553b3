/*
 * Adds a GeckoLib instance cache with no animation controllers to the plain catalyst and otherwise
 * inherits CatalystItem unchanged.
 */
package org.cyvitix.fate_tensura_addon.item.servant;

import java.util.List;


import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/** Catalyst with a GeckoLib model. Same Catalyst contract as the plain one. */
public class GeoCatalystItem extends CatalystItem implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public GeoCatalystItem(List<String> servants, Properties properties) {
        // Only the two-argument constructor exists, so these catalysts are always consumed and
        // carry no loyalty bonus.
        super(servants, properties);
    }

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) { }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }
}
