/*
 * After the Smithing Bench builds its recipe list, this removes recipes whose results are bound to
 * a character unless the menu's player qualifies. Four independent checks run in order on the same
 * list, and each removes matches in place.
 */
package org.cyvitix.fate_tensura_addon.mixin;

import io.github.manasmods.tensura.menu.SmithingBenchMenu;
import io.github.manasmods.tensura.recipe.SmithingBenchRecipe;

import java.util.List;
import java.util.Set;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.item.DirkItem;
import org.cyvitix.fate_tensura_addon.race.servant.baobhan.BaobhanRace;
import org.cyvitix.fate_tensura_addon.race.servant.emiyaassassin.EmiyaAssassinRace;
import org.cyvitix.fate_tensura_addon.race.servant.hassan.HassanRace;
import org.cyvitix.fate_tensura_addon.race.servant.leonidas.LeonidasRace;
import org.cyvitix.fate_tensura_addon.race.servant.serenity.SerenityRace;
import org.cyvitix.fate_tensura_addon.registry.baobhan.BaobhanItems;
import org.cyvitix.fate_tensura_addon.registry.emiyaassassin.KiritsuguItems;
import org.cyvitix.fate_tensura_addon.registry.leonidas.LeonidasItems;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hides character-bound recipes from the Smithing Bench for players who may not
 * forge them.
 */
@Mixin(value = SmithingBenchMenu.class, remap = false)
public abstract class MixinSmithingBenchMenuDirk {

    /**
     * The menu's own recipe list. Final only fixes the reference, so removeIf can still change its
     * contents.
     */
    @Shadow @Final private List<RecipeHolder<SmithingBenchRecipe>> recipes;
    @Shadow @Final private Player player;
    @Shadow @Final public Level level;

    /**
     * Running at RETURN means the stock setup has already filled the list.
     */
    @Inject(method = "setupRecipeList", at = @At("RETURN"), remap = false)
    private void fate$hassanOnlyDirks(CallbackInfo ci) {
        // Kiritsugu's items need Emiya Assassin stage 2 or higher.
        if (EmiyaAssassinRace.stage(this.player) < 2) {
            List<Item> his = KiritsuguItems.craftedByHimOnly();
            // Matching is by Item, so every recipe yielding a listed item is dropped, whatever its
            // count.
            recipes.removeIf(r -> his.contains(r.value().getResultItem(this.level.registryAccess()).getItem()));
        }

        // Leonidas's items: only he may forge them.
        if (!LeonidasRace.isLeonidas(this.player)) {
            Set<Item> leo = LeonidasItems.craftedByHimOnly();
            recipes.removeIf(r -> leo.contains(r.value().getResultItem(this.level.registryAccess()).getItem()));
        }

        // Lament Hammer: Baobhan only.
        if (!BaobhanRace.isBaobhan(this.player)) {
            // The hammer item is resolved from its supplier at filter time and tested with
            // ItemStack.is.
            recipes.removeIf(r -> r.value().getResultItem(this.level.registryAccess())
                    .is(BaobhanItems.LAMENT_HAMMER.get()));
        }

        // Dirks: Hassan or Serenity only.
        if (!HassanRace.isHassan(this.player) && !SerenityRace.isSerenity(this.player)) {
            // Any result whose item is a DirkItem counts. A player passing either the Hassan or
            // the Serenity check keeps these recipes.
            recipes.removeIf(r -> r.value().getResultItem(this.level.registryAccess()).getItem()
                    instanceof DirkItem);
        }
    }
}
