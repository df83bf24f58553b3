package org.cyvitix.fate_tensura_addon.mixin.client;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.cyvitix.fate_tensura_addon.ability.skill.unique.altria.AbstractSwordOfPromisedVictorySkill;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Stops the rooted speed penalty from also changing the FOV: while the root modifier is
 * on the movement speed attribute, the field of view modifier stays neutral.
 */
@Mixin(AbstractClientPlayer.class)
public abstract class MixinAbstractClientPlayerRootedFov {

	@Inject(method = "getFieldOfViewModifier", at = @At("RETURN"), cancellable = true)
	private void fate$neutralizeRootFov(CallbackInfoReturnable<Float> cir) {
		AbstractClientPlayer player = (AbstractClientPlayer) (Object) this;
		AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
		// Only the root modifier's presence is checked, not its amount. 1.0F is the neutral
		// multiplier, so while rooted every other FOV change this method would return is dropped
		// too.
		if (speed != null && speed.getModifier(AbstractSwordOfPromisedVictorySkill.ROOT_MODIFIER_ID) != null) {
			cir.setReturnValue(1.0F);
		}
	}
}
