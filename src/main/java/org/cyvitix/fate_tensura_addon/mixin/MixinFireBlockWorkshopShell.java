/*
 * Cancels FireBlock.checkBurnOut on the server whenever WorkshopShells.ownerOf finds an owner for
 * the position. The burn-out step then never runs for blocks in that shell.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.FireBlock;

import org.cyvitix.fate_tensura_addon.magus.workshop.WorkshopShells;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Workshop Shell: fire doesn't burn out blocks inside an owned workshop shell.
 */
@Mixin(FireBlock.class)
public abstract class MixinFireBlockWorkshopShell {
	@Inject(method = "checkBurnOut", at = @At("HEAD"), cancellable = true)
	private void fate$shellFireproof(Level level, BlockPos pos, int chance, RandomSource random, int age,
	                                 Direction face, CallbackInfo ci) {
		// The client side is skipped. A null owner means no shell covers the position, so the
		// stock check runs there.
		if (!level.isClientSide() && WorkshopShells.ownerOf(level, pos) != null) ci.cancel();
	}
}
