/*
 * Injects at the head of Item.onCraftedBy and, on the server only, passes the crafting player and
 * the stack to FaeGifts.onMade.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.magus.fae.FaeGifts;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands every server-side {@code Item.onCraftedBy} to {@code FaeGifts.onMade}.
 */
@Mixin(Item.class)
public abstract class MixinItemFaeCrafted {

    @Inject(method = "onCraftedBy", at = @At("HEAD"))
    private void fate$faeMade(ItemStack stack, Level level, Player player, CallbackInfo ci) {
        // Client calls return early. The injection isn't cancellable, so the stock method always
        // continues afterward.
        if (level.isClientSide()) return;
        FaeGifts.onMade(player, stack);
    }
}
