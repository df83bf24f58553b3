/*
 * Adds a Magecraft rank line to the top of the description of Tensura magic that TensuraMagicTiers
 * maps to a tier. The hook edits the finished description on return, and any skill that fails a
 * guard keeps its description unchanged.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.ability.magic.Magic;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.TensuraMagicTiers;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Prepends the Magecraft rank line to the skill description of tiered Tensura magic. */
@Mixin(value = ManasSkill.class, remap = false)
public abstract class MixinManasSkillRankLine {
	@Inject(method = "getSkillDescription", at = @At("RETURN"), cancellable = true, remap = false)
	private void fate$rankLine(CallbackInfoReturnable<MutableComponent> cir) {
		ManasSkill self = (ManasSkill) (Object) this;
		// Skips non-magic skills, magic without a registry name, and cases where the base method
		// returned no description.
		if (!(self instanceof Magic magic) || magic.getRegistryName() == null || cir.getReturnValue() == null) return;
		FateMagicTier tier = TensuraMagicTiers.getTier(magic.getRegistryName());
		// A null tier means this magic has no Magecraft tier, so no line is added.
		if (tier == null) return;
		MutableComponent line = Magecraft.rankLine(tier, tier, TensuraMagicTiers.types(magic));
		// The result is the rank line, then a newline, then the original description text.
		cir.setReturnValue(line.append("\n").append((Component) cir.getReturnValue()));
	}
}
