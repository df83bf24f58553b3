/*
 * Stops block slowdown for a player with Heracles' movement malus resistance or an active
 * eight-boat leap. Two hooks share the same test. One blocks the stuck-in-block slowdown before it
 * is stored, and the other lifts the block speed factor to at least 1.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.ushiwakamaru.WanderingTalesOfShanaOhSkill;
import org.cyvitix.fate_tensura_addon.race.servant.heracles.HeraclesRace;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Heracles ignores block movement malus, as does a player whose eight-boat leap
 * is active.
 * makeStuckInBlock is the per-block slowdown entry; getBlockSpeedFactor is
 * raised back to at least 1.
 */
@Mixin(Player.class)
public class MixinPlayerMovementMalus {

	/**
	 * Cancelling at the head means the slowdown multiplier from blocks such as cobwebs is never
	 * recorded.
	 */
	@Inject(method = "makeStuckInBlock", at = @At("HEAD"), cancellable = true)
	private void fate$onMakeStuckInBlock(BlockState state, Vec3 motionMultiplier, CallbackInfo ci) {
		Player self = (Player) (Object) this;
		if (HeraclesRace.hasMovementMalusResistance(self)
				|| WanderingTalesOfShanaOhSkill.isEightBoatLeapActive(self)) {
			ci.cancel();
		}
	}

	@Inject(method = "getBlockSpeedFactor", at = @At("RETURN"), cancellable = true)
	private void fate$onGetBlockSpeedFactor(CallbackInfoReturnable<Float> cir) {
		Player self = (Player) (Object) this;
		// Only factors below 1 are raised, so 0.4 becomes 1.0, while a factor above 1 from a
		// speed-boosting block is left as is.
		if ((HeraclesRace.hasMovementMalusResistance(self)
				|| WanderingTalesOfShanaOhSkill.isEightBoatLeapActive(self))
				&& cir.getReturnValue() < 1.0F) {
			cir.setReturnValue(1.0F);
		}
	}
}
