/*
 * Raises a shared static counter on WorkshopShells while ServerPlayerGameMode.removeBlock runs and
 * lowers it when the method returns, so code reached from inside that call sees a nonzero value.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.level.block.state.BlockState;

import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopShells;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Marks when a server player is removing a block, so workshop shells can tell player breaking apart.
 */
@Mixin(ServerPlayerGameMode.class)
public abstract class MixinServerPlayerGameModeShell {
    @Inject(method = "removeBlock", at = @At("HEAD"))
    private void fate$playerBreakStart(BlockPos pos, BlockState state, boolean canHarvest, CallbackInfoReturnable<Boolean> cir) {
        // A counter rather than a flag keeps nested removals balanced: two nested calls take it to
        // 2, and it only falls back to 0 after both return.
        WorkshopShells.playerBreaking++;
    }

    @Inject(method = "removeBlock", at = @At("RETURN"))
    private void fate$playerBreakEnd(BlockPos pos, BlockState state, boolean canHarvest, CallbackInfoReturnable<Boolean> cir) {
        WorkshopShells.playerBreaking--;
    }
}
