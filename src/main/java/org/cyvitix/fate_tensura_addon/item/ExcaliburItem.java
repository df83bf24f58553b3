/*
 * Defines a single-stack, epic, unbreakable netherite sword animated by GeckoLib, built from
 * caller-supplied properties extended with sword attributes. getTick gives GeckoLib the global
 * render tick rather than anything from the stack. As a result, every stack of this item uses the
 * same animation time.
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
 * Excalibur: an unbreakable netherite-tier {@link SwordItem} rendered through GeckoLib.
 */
public class ExcaliburItem extends SwordItem implements GeoItem {
    /**
     * Shared by the super call and createAttributes, so tier and attack values come from the same
     * tier.
     */
    private static final Tier TIER = Tiers.NETHERITE;
    private final AnimatableInstanceCache animatableCache = GeckoLibUtil.createInstanceCache(this);

    public ExcaliburItem(Item.Properties properties) {
        // Properties setters return the same object, so the caller's instance is modified in
        // place; netherite's bonus of 4 plus 7 gives an 11 damage modifier and 4 - 2.4 = 1.6
        // attack speed.
        super(TIER, properties
            .attributes(SwordItem.createAttributes(TIER, 7, -2.4f))
            .stacksTo(1)
            .rarity(Rarity.EPIC)
            .component(DataComponents.UNBREAKABLE, new Unbreakable(false)));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public double getTick(Object itemStack) {
        // The stack argument is ignored; the value is the client render tick.
        return RenderUtil.getCurrentTick();
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animatableCache;
    }
}
