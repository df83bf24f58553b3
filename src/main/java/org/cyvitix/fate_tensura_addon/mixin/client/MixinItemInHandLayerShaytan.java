/*
 * Cancels the held-item layer's arm render at its start for Shayṭān-form entities, so that their
 * right hand draws without its item.
 */
package org.cyvitix.fate_tensura_addon.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.entity.servant.HassanServantEntity;
import org.cyvitix.fate_tensura_addon.race.servant.hassan.HassanRace;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips rendering the right-hand item for the Shayṭān form: a player at Hassan stage 4+,
 * or the Hassan servant. The left-arm render is never touched.
 */
@Mixin(ItemInHandLayer.class)
public class MixinItemInHandLayerShaytan {

	@Inject(method = "renderArmWithItem", at = @At("HEAD"), cancellable = true)
	private void fate$shaytanHoldsIt(LivingEntity entity, ItemStack stack, ItemDisplayContext context,
									 HumanoidArm arm, PoseStack pose, MultiBufferSource buffers, int light,
									 CallbackInfo ci) {
		// Left-arm calls return before any race lookup, so only the right-hand pass can ever be
		// cancelled.
		if (arm != HumanoidArm.RIGHT) return;
		// A player qualifies by HassanRace stage: stage 3 keeps the item and stage 4 hides it. Any
		// HassanServantEntity qualifies without a stage check.
		boolean shaytan = (entity instanceof Player player && HassanRace.stage(player) >= 4)
			|| entity instanceof HassanServantEntity;
		// Cancelling at the head skips the whole method, so no part of that arm's item is drawn.
		if (shaytan) ci.cancel();
	}
}
