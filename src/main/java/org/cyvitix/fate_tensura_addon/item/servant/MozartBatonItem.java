/*
 * Defines a fire-resistant wood-tier sword item that is also a GeckoLib animatable with no
 * animation controllers and a per-item instance cache.
 */
package org.cyvitix.fate_tensura_addon.item.servant;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/** Mozart's baton — fire-resistant wood-tier sword with a GeckoLib model. */
public class MozartBatonItem extends SwordItem implements GeoItem {
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    public MozartBatonItem() {
        // WOOD adds no damage bonus, so a player hits for 1 + 1 = 2 damage. The -1.0 on the base
        // speed of 4 gives 3.0 attacks per second.
        super(Tiers.WOOD, new Item.Properties().fireResistant()
                .attributes(SwordItem.createAttributes(Tiers.WOOD, 1, -1.0f)));
    }

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) { }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return this.geoCache; }
}
