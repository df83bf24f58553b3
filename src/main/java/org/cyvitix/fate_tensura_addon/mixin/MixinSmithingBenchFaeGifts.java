/*
 * Hooks the end of SmithingBenchMenu.setupResultSlot and hands FaeGifts.onMade the player and
 * whatever stack sits in result slot 0 at that point.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import io.github.manasmods.tensura.menu.SmithingBenchMenu;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ResultContainer;

import org.cyvitix.fate_tensura_addon.magus.fae.FaeGifts;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * After the smithing bench sets up its result slot, passes the result item to the fae gifts on the server.
 */
@Mixin(value = SmithingBenchMenu.class, remap = false)
public abstract class MixinSmithingBenchFaeGifts {

    /**
     * Shadowed from the menu so the injected code can read the menu's own result container and
     * player.
     */
    @Shadow @Final private ResultContainer resultContainer;
    @Shadow @Final private Player player;

    @Inject(method = "setupResultSlot", at = @At("RETURN"), remap = false)
    private void fate$faeMade(CallbackInfo ci) {
        // The menu runs on both client and server, so the side check limits onMade to the server
        // copy.
        if (!player.level().isClientSide()) FaeGifts.onMade(player, resultContainer.getItem(0));
    }
}
