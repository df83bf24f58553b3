/*
 * Runs ItemConstructionOddSkill.onCrafted with the player and the stack each time a result is
 * taken from the anonymous slot class inside Tensura's smithing bench menu.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.nero.ItemConstructionOddSkill;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "io.github.manasmods.tensura.menu.SmithingBenchMenu$1", remap = false)
public abstract class MixinSmithingBenchNeroEngraving {

    /**
     * This is a HEAD injection that never cancels, so onCrafted sees the stack before any of
     * onTake's own logic runs, and the original onTake still runs in full.
     */
    @Inject(method = "onTake", at = @At("HEAD"), remap = false)
    private void fate$engrave(Player player, ItemStack stack, CallbackInfo ci) {
        ItemConstructionOddSkill.onCrafted(player, stack);
    }
}
