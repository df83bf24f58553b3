/*
 * Silences footstep sounds for living entities that Grimalkin reports as treading, by cancelling
 * the walking step sound before it plays.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.baobhan.GrimalkinSkill;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class MixinEntityGrimalkinStep {

    @Inject(method = "walkingStepSound", at = @At("HEAD"), cancellable = true)
    private void fate$silentStep(BlockPos pos, BlockState state, CallbackInfo ci) {
        // The mixin targets every Entity, so non-living entities are filtered out first and always
        // keep their step sound.
        if (!((Object) this instanceof LivingEntity living)) return;
        if (GrimalkinSkill.treads(living)) ci.cancel();
    }
}
