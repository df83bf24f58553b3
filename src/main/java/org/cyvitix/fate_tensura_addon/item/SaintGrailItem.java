/*
 * Item form of a block: it places that block like any block item while letting GeckoLib render it.
 * It registers no animation controllers and takes its animation clock from the global render tick.
 */
package org.cyvitix.fate_tensura_addon.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;
import software.bernie.geckolib.util.RenderUtil;

/**
 * BlockItem that places the Holy Grail block; rendered via GeckoLib.
 */
public class SaintGrailItem extends BlockItem implements GeoItem {

    private final AnimatableInstanceCache animatableCache = GeckoLibUtil.createInstanceCache(this);

    public SaintGrailItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // No animation controllers.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animatableCache;
    }

    @Override
    public double getTick(Object o) {
        // Uses the client's running render tick rather than a value tied to the stack, so every
        // grail shares one animation timeline.
        return RenderUtil.getCurrentTick();
    }
}
