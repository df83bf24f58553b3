/*
 * For living entities that GrimalkinSkill.treads accepts, this returns the shape indexed by the
 * block's own layer count. All other collision contexts keep the stock shape.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.baobhan.GrimalkinSkill;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Entities treading softly with Grimalkin collide with the full height of a snow
 * layer, so they walk on top of it instead of sinking in.
 */
@Mixin(SnowLayerBlock.class)
public abstract class MixinSnowLayerGrimalkin {

    /**
     * The vanilla shape table, indexed by layer count.
     */
    @Shadow @Final protected static VoxelShape[] SHAPE_BY_LAYER;

    @Inject(method = "getCollisionShape", at = @At("HEAD"), cancellable = true)
    private void fate$onTop(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context,
                            CallbackInfoReturnable<VoxelShape> cir) {
        // Only an entity context carries an entity. Other contexts and non-living entities fall
        // through to the stock shape.
        if (context instanceof EntityCollisionContext ec && ec.getEntity() instanceof LivingEntity living
                && GrimalkinSkill.treads(living)) {
            // For example, LAYERS 3 returns SHAPE_BY_LAYER[3], one layer higher than vanilla's
            // collision entry for that block.
            cir.setReturnValue(SHAPE_BY_LAYER[state.getValue(SnowLayerBlock.LAYERS)]);
        }
    }
}
