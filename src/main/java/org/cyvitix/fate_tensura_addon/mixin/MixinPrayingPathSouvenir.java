/*
 * Raises the chance of each elemental spirit level by 10% in the Praying Path level roll for a
 * player carrying the prayer souvenir. The hook scales the value returned by each
 * getElementalSpiritsChance call inside getRandomSpiritLevel. The player comes from that method's
 * parameters.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.item.tamamo.FoxWeddingSouvenirItem;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Praying Path: the spirit level roll uses
 * TensuraRace.getElementalSpiritsChance(element, level); a player carrying the
 * prayer souvenir gets that chance scaled up by 10%.
 */
@Mixin(targets = "io.github.manasmods.tensura.block.entity.PrayingPathBlockEntity", remap = false)
public abstract class MixinPrayingPathSouvenir {

	@ModifyExpressionValue(method = "getRandomSpiritLevel", remap = false,
			at = @At(value = "INVOKE", remap = false,
					target = "Lio/github/manasmods/tensura/race/TensuraRace;getElementalSpiritsChance(Lio/github/manasmods/tensura/ability/magic/Element;Lio/github/manasmods/tensura/ability/magic/spiritual/SpiritualMagic$SpiritLevel;)D"))
	private static double fate$prayer(double original, @Local(argsOnly = true) Player player) {
		// For example, a chance of 0.20 becomes 0.22. Without the souvenir the chance returned by
		// Tensura passes through unchanged.
		return FoxWeddingSouvenirItem.carries(player, FoxWeddingSouvenirItem.Fortune.PRAYER)
				? original * 1.10 : original;
	}
}
