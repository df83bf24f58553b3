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
 * Vlad's lance — fire-resistant netherite-tier sword with a GeckoLib model.
 */
public class VladLanceItem extends SwordItem implements GeoItem {
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    public VladLanceItem() {
        // createAttributes adds the tier bonus (4 for netherite) to 7, so a player hits for 1 + 11
        // = 12 damage. The -2.8 on the base speed of 4 gives 1.2 attacks per second.
        super(Tiers.NETHERITE, new Item.Properties().fireResistant()
                .attributes(SwordItem.createAttributes(Tiers.NETHERITE, 7, -2.8f)));
    }

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) { }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return this.geoCache; }
}
