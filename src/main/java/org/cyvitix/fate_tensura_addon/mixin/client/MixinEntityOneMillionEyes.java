package org.cyvitix.fate_tensura_addon.mixin.client;

import net.minecraft.world.entity.Entity;

import org.cyvitix.fate_tensura_addon.client.matou.OneMillionEyesClient;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes entities observed by the Eyes glow on the client; every other entity keeps its
 * normal glowing state.
 */
@Mixin(Entity.class)
public abstract class MixinEntityOneMillionEyes {

	@Inject(method = "isCurrentlyGlowing", at = @At("HEAD"), cancellable = true)
	private void fate$seenByEyes(CallbackInfoReturnable<Boolean> cir) {
		Entity self = (Entity) (Object) this;
		// Entity is shared with the server, so the client-side check keeps logic glow untouched;
		// unseen entities fall through to vanilla's check.
		if (self.level().isClientSide() && OneMillionEyesClient.seen(self.getId())) {
			cir.setReturnValue(true);
		}
	}
}
