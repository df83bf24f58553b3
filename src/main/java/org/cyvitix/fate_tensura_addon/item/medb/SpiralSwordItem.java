/*
 * Defines Medb's spiral sword as a fire-resistant sword on Tensura's pure magisteel tier, and
 * makes it a GeckoLib item with no animations so that it renders through GeckoLib.
 */
package org.cyvitix.fate_tensura_addon.item.medb;

import io.github.manasmods.tensura.item.TensuraToolTiers;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;
import software.bernie.geckolib.util.RenderUtil;

/**
 * Medb's spiral sword: a fire-resistant pure magisteel sword.
 */
public class SpiralSwordItem extends SwordItem implements GeoItem {

    public SpiralSwordItem(Item.Properties properties) {
        // createAttributes adds 8 to the tier's damage bonus and sets the attack speed to the base
        // 4 minus 2.4, which gives 1.6 attacks per second.
        super(TensuraToolTiers.PURE_MAGISTEEL, properties.fireResistant()
                .attributes(SwordItem.createAttributes(TensuraToolTiers.PURE_MAGISTEEL, 8, -2.4f)));
    }

    /**
     * Created once per item instance, at construction.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animations.
    }

    @Override
    public double getTick(Object itemStack) {
        return RenderUtil.getCurrentTick();
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
