/*
 * Animated block entity attached to the lower part of Morgan's throne, carrying only a GeckoLib
 * animation cache and a render-time clock, with no saved data.
 */
package org.cyvitix.fate_tensura_addon.block.morgan;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.cyvitix.fate_tensura_addon.registry.morgan.MorganBlocks;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;
import software.bernie.geckolib.util.RenderUtil;

/** GeckoLib-animated block entity of Morgan's throne. */
public class MorganThroneBlockEntity extends BlockEntity implements GeoBlockEntity {
    /**
     * Holds this entity's GeckoLib animation state, one cache per block entity.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public MorganThroneBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType<?>) MorganBlocks.THRONE_BE.get(), pos, state);
    }

    /**
     * Empty, so GeckoLib gets no controllers and plays no animation from this entity.
     */
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

    /**
     * Uses the client render tick from RenderUtil for animation timing.
     */
    @Override public double getTick(Object block) { return RenderUtil.getCurrentTick(); }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
