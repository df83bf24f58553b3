package org.cyvitix.fate_tensura_addon.mixin;

import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.magus.tohsaka.GemCasting;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.ObservationRoom;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Energy check for abilities. Gem casting is never out of energy; where the observation room frees the
 * magicules, only the AP cost is checked.
 */
@Mixin(value = EnergyHelper.class, remap = false)
public abstract class MixinEnergyHelperGem {

	@Inject(method = "isOutOfEnergy(Lnet/minecraft/world/entity/LivingEntity;DD)Z",
			at = @At("HEAD"), cancellable = true, remap = false)
	private static void fate$gemFree(LivingEntity entity, double apCost, double mpCost,
	                                 CallbackInfoReturnable<Boolean> cir) {
		if (GemCasting.free()) {
			cir.setReturnValue(false);
			return;
		}
		// Only a positive MP cost takes this path; a zero cost falls through to the stock check.
		// The nested call re-enters this injector, and OBSERVING stops it from recursing here
		// again.
		if (mpCost > 0.0 && !OBSERVING.get() && ObservationRoom.freeMagicules(entity)) {
			OBSERVING.set(true);
			try {
				cir.setReturnValue(EnergyHelper.isOutOfEnergy(entity, apCost, 0.0));
			} finally {
				OBSERVING.set(false);
			}
		}
	}

	/** Re-entrancy guard for the nested isOutOfEnergy call. */
	private static final ThreadLocal<Boolean> OBSERVING = ThreadLocal.withInitial(() -> false);
}
