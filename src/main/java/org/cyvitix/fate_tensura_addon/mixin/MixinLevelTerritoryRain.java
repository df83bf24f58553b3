/*
 * Answers false at the head of Level.isRainingAt for any position that TerritoryShelter.sheltered
 * reports. There, the stock weather, sky and biome checks are skipped.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.magus.curse.TerritoryShelter;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * It never rains at positions sheltered by a territory.
 */
@Mixin(Level.class)
public abstract class MixinLevelTerritoryRain {

	@Inject(method = "isRainingAt", at = @At("HEAD"), cancellable = true)
	private void fate$sheltered(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
		// Positions that aren't sheltered fall through to the stock result.
		if (TerritoryShelter.sheltered((Level) (Object) this, pos)) cir.setReturnValue(false);
	}
}
