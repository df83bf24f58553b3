/*
 * Hooks the head of Tensura's EngravingHelper.applyCurseEngraving. When the entity carries the fox
 * wedding souvenir with the ENGRAVING fortune, a random roll may cancel the call, so no curse
 * engraving is applied.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.item.tamamo.FoxWeddingSouvenirItem;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Carrying the souvenir with the engraving fortune wards off a curse engraving one time in four. */
@Mixin(targets = "io.github.manasmods.tensura.enchantment.EngravingHelper", remap = false)
public abstract class MixinEngravingSouvenir {

    @Inject(method = "applyCurseEngraving",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private static void fate$ward(LivingEntity entity, ItemStack stack, int level, CallbackInfo ci) {
        if (entity == null) return;
        if (!FoxWeddingSouvenirItem.carries(entity, FoxWeddingSouvenirItem.Fortune.ENGRAVING)) return;
        // nextFloat is uniform in [0, 1), so only values below 0.25 cancel, about one call in
        // four; a roll of 0.3, for example, lets the curse through.
        if (entity.getRandom().nextFloat() < 0.25f) ci.cancel();
    }
}
