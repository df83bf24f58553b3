/*
 * Defines a one-per-slot armor piece built on the KAVACHA armor material that GeckoLib can render.
 * It registers no animation controllers, so its model stays still, and its animation state lives
 * in one cache that is handed back to GeckoLib on request.
 */
package org.cyvitix.fate_tensura_addon.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.Unbreakable;

import org.cyvitix.fate_tensura_addon.registry.item.AllArmorMaterials;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Custom armor item for Karna's Kavacha.
 * Uses a custom ArmorMaterial and is a GeckoLib animatable.
 */
public class KavachaArmorItem extends ArmorItem implements GeoItem {

    /**
     * The cache is created once for this item and bound to it; getAnimatableInstanceCache must
     * keep returning this same object.
     */
    private final AnimatableInstanceCache animatableCache = GeckoLibUtil.createInstanceCache(this);

    public KavachaArmorItem(Type type, Properties properties) {
        // Sets every stack to a size of one, epic rarity and the unbreakable component, on top of
        // whatever the caller already set on these properties.
        super(AllArmorMaterials.KAVACHA, type, properties
                .stacksTo(1)
                .rarity(Rarity.EPIC)
                .component(DataComponents.UNBREAKABLE, new Unbreakable(false)));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animation controllers; this piece is static.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animatableCache;
    }
}
