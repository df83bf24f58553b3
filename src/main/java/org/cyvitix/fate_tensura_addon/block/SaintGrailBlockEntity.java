/*
 * A GeckoLib block entity for the placed Holy Grail, holding an animation instance cache that is
 * created once per block entity. It registers no controllers, and it feeds the global render tick
 * as its animation time.
 */
package org.cyvitix.fate_tensura_addon.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.cyvitix.fate_tensura_addon.registry.block.AllBlocks;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;
import software.bernie.geckolib.util.RenderUtil;

/**
 * Block entity for the placed Holy Grail. It registers no animation controllers.
 */
public class SaintGrailBlockEntity extends BlockEntity implements GeoBlockEntity {
    private final AnimatableInstanceCache animatableCache = GeckoLibUtil.createInstanceCache(this);

    public SaintGrailBlockEntity(BlockPos pos, BlockState state) {
        // The registered type is supplied through a raw cast to match the constructor's generic
        // parameter.
        super((BlockEntityType) AllBlocks.SAINT_GRAIL_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public double getTick(Object blockEntity) {
        // Uses the global client render tick, so animation time does not depend on this block
        // entity's age.
        return RenderUtil.getCurrentTick();
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animatableCache;
    }
}
