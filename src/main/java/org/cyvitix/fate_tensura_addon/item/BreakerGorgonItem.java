/*
 * Defines a single-stack, epic-rarity helmet of the Breaker Gorgon armor material, made
 * unbreakable through its data component and rendered with GeckoLib. It registers no animation
 * controllers and returns one cache per item instance.
 */
package org.cyvitix.fate_tensura_addon.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.Unbreakable;

import org.cyvitix.fate_tensura_addon.registry.item.AllArmorMaterials;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Breaker Gorgon: an unbreakable GeckoLib helmet.
 */
public class BreakerGorgonItem extends ArmorItem implements GeoItem {
    /**
     * GeckoLib keeps this item's animation state in this cache, created once per item instance.
     */
    private final AnimatableInstanceCache animatableCache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animatableCache;
    }

    public BreakerGorgonItem(Item.Properties properties) {
        // The Unbreakable component stops durability loss; its false argument only hides the
        // unbreakable line in the tooltip.
        super(AllArmorMaterials.BREAKER_GORGON, Type.HELMET, properties
            .stacksTo(1)
            .rarity(Rarity.EPIC)
            .component(DataComponents.UNBREAKABLE, new Unbreakable(false)));
    }
}
