package org.cyvitix.fate_tensura_addon.mixin.client;

import net.minecraft.client.renderer.LevelRenderer;

import org.cyvitix.fate_tensura_addon.client.caligula.DianaMoonClientState;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Grander moon: every 20.0 float constant in
 * {@link net.minecraft.client.renderer.LevelRenderer#renderSky} is multiplied by the
 * client's current moon scale.
 */
@Mixin(LevelRenderer.class)
public class MixinLevelRendererDianaMoon {

	/**
	 * Every 20.0F literal in renderSky is scaled, not just one. A scale of 1.0 keeps vanilla size;
	 * 2.0 turns 20 into 40.
	 */
	@ModifyConstant(method = "renderSky", constant = @Constant(floatValue = 20.0F))
	private float fate$dianaMoonSize(float size) {
		return size * DianaMoonClientState.moonScale();
	}
}
