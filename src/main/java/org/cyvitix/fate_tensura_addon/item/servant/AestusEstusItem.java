/*
 * Defines a fire-resistant netherite-tier sword item that is also a GeckoLib animatable with no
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

/**
 * Aestus Estus — fire-resistant netherite-tier sword with a GeckoLib model.
 */
public class AestusEstusItem extends SwordItem implements GeoItem {
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    public AestusEstusItem() {
        // createAttributes adds the tier bonus (4 for netherite) to 6, so a player hits for 1 + 10
        // = 11 damage. The -2.6 on the base speed of 4 gives 1.4 attacks per second.
        super(Tiers.NETHERITE, new Item.Properties().fireResistant()
                .attributes(SwordItem.createAttributes(Tiers.NETHERITE, 6, -2.6f)));
    }

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) { }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return this.geoCache; }
}
