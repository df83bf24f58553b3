/*
 * Netherite-tier sword with a fixed attack profile, single stacks, epic rarity and the unbreakable
 * component. GeckoLib renders it with no animation controllers and times it by the global render
 * tick.
 */
package org.cyvitix.fate_tensura_addon.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.component.Unbreakable;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;
import software.bernie.geckolib.util.RenderUtil;

/**
 * Unbreakable netherite-tier sword, rendered via GeckoLib.
 */
@SuppressWarnings("deprecation")
public class UsumidoriItem extends SwordItem implements GeoItem {

    /**
     * Shared by the super constructor and createAttributes, so damage bonus and tier stay in step.
     */
    private static final Tier TIER = Tiers.NETHERITE;

    private final AnimatableInstanceCache animatableCache = GeckoLibUtil.createInstanceCache(this);

    public UsumidoriItem(Item.Properties properties) {
        // Attack damage is the 5 passed here plus netherite's bonus of 4 plus the player's base of
        // 1, giving 10; the -2.0 speed modifier leaves 2.0 attacks per second from the base of 4.
        super(TIER, properties
                .attributes(SwordItem.createAttributes(TIER, 5, -2.0F))
                .stacksTo(1)
                .rarity(Rarity.EPIC)
                .component(DataComponents.UNBREAKABLE, new Unbreakable(false)));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // No animation controllers.
    }

    @Override
    public double getTick(Object o) {
        // All stacks share the client render tick as their animation time.
        return RenderUtil.getCurrentTick();
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animatableCache;
    }
}
