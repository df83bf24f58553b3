/*
 * Decides, before vanilla's own check, whether an entity draws with the glowing outline. The local
 * player gets no outline in first person. Nearby living entities are forced to glow through
 * presence sensing or the Clairvoyance Transcendence skill, and every other case falls through to
 * vanilla.
 */
package org.cyvitix.fate_tensura_addon.mixin.client;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.enkidu.PresenceDetectionSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public abstract class MixinMinecraftTranscendence {
	
	@Inject(method = "shouldEntityAppearGlowing", at = @At("HEAD"), cancellable = true)
	private void fate$transcendence(Entity entity, CallbackInfoReturnable<Boolean> cir) {
		Minecraft mc = (Minecraft) (Object) this;
		LocalPlayer player = mc.player;

		// the local player never glows for itself in first person
		if (player != null && entity == player && mc.options.getCameraType().isFirstPerson()) {
			cir.setReturnValue(false);
			return;
		}

		// Only other LivingEntity instances are considered here, so items, projectiles and the
		// like keep vanilla's result.
		if (player != null && entity != player && entity instanceof LivingEntity) {
			int maxRange = 64; // blocks
			// Distances are compared squared: 64 blocks becomes 4096. An entity 60 blocks away
			// (3600) glows while PresenceDetectionSkill reports sensing.
			if (entity.distanceToSqr(player) <= maxRange * maxRange && PresenceDetectionSkill.sensing(player)) {
				cir.setReturnValue(true);
				return;
			}

			// Clairvoyance's Transcendence reveals living entities within 48 blocks
			if (entity.distanceToSqr(player) > 48.0 * 48.0) return;

			// This check is reached only within 48 blocks (2304 squared). Owning the skill is
			// enough, and no other state is checked here.
			if (SkillAPI.getSkillsFrom(player)
				.getSkill(PersonalFateSkill.CLAIRVOYANCE_TRANSCENDENCE.get())
				.isPresent()) {
				cir.setReturnValue(true);
			}
		}
	}
}
