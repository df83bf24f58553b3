/*
 * Cancels the step-on handling of sculk sensors and sculk shriekers for living entities that
 * GrimalkinSkill.treads accepts. Every other entity steps on them normally.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SculkSensorBlock;
import net.minecraft.world.level.block.SculkShriekerBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.baobhan.GrimalkinSkill;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Entities treading softly with Grimalkin don't trigger sculk sensors or
 * shriekers by stepping on them.
 */
@Mixin({SculkSensorBlock.class, SculkShriekerBlock.class})
public abstract class MixinSculkGrimalkin {

    @Inject(method = "stepOn", at = @At("HEAD"), cancellable = true)
    private void fate$catStep(Level level, BlockPos pos, BlockState state, Entity entity, CallbackInfo ci) {
        // Non-living entities never pass this check, so they still get the block's stock stepping
        // behaviour.
        if (entity instanceof LivingEntity living && GrimalkinSkill.treads(living)) {
            // Cancelling at HEAD skips the whole stock stepOn body for this step.
            ci.cancel();
        }
    }
}
