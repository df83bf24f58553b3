/*
 * Adds lines to the tooltip of any stack that Gems.kind recognises. A projected stone first gets
 * its remaining lifetime. After that comes exactly one of three blocks: the stored spell (plus a
 * suited line if flagged and a release hint), the stored MP against capacity with its release
 * hint, or an empty line naming the maximum rank.
 */
package org.cyvitix.fate_tensura_addon.client.tohsaka;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka.PseudoEdelsteineSkill;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.magus.tohsaka.Gems;

@EventBusSubscriber(modid = "fate_tensura_addon", value = Dist.CLIENT)
public final class GemTooltips {

    private GemTooltips() {
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (Gems.kind(stack) == null) {
            return;
        }
        var lines = event.getToolTip();

        // Projected stones show the time left before they fade, as minutes:seconds.
        long until = PseudoEdelsteineSkill.until(stack);
        // A negative value means the stack has no expiry; the entity can be null when a tooltip is
        // built without a player. For example, 2500 ticks left is 125 seconds, shown as 2 and
        // "05"; an expired stone clamps to 0.
        if (until >= 0 && event.getEntity() != null) {
            long left = Math.max(0, until - event.getEntity().level().getGameTime()) / 20;
            lines.add(Component.translatable("fate_tensura_addon.gem.tooltip.projected",
                    left / 60, String.format("%02d", left % 60)).withStyle(ChatFormatting.DARK_AQUA));
        }

        ManasSkillInstance spell = Gems.storedSpell(stack);
        if (spell != null) {
            lines.add(Component.translatable("fate_tensura_addon.gem.tooltip.spell", spell.getSkill().getName())
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
            // Reads a Suited flag from the stack's gem data.
            if (Gems.data(stack).getBoolean("Suited")) {
                lines.add(Component.translatable("fate_tensura_addon.gem.tooltip.suited")
                        .withStyle(ChatFormatting.GOLD));
            }
            lines.add(Component.translatable("fate_tensura_addon.gem.tooltip.release").withStyle(ChatFormatting.DARK_GRAY));
        } else if (Gems.storedMp(stack) > 0) {
            // Both values are cast to int, so fractional MP is truncated in the display.
            lines.add(Component.translatable("fate_tensura_addon.gem.tooltip.mp",
                            (int) Gems.storedMp(stack), (int) Gems.capacity(stack))
                    .withStyle(ChatFormatting.AQUA));
            lines.add(Component.translatable("fate_tensura_addon.gem.tooltip.release_mp").withStyle(ChatFormatting.DARK_GRAY));
        } else {
            lines.add(Component.translatable("fate_tensura_addon.gem.tooltip.empty",
                            Magecraft.rankName(Gems.maxRank(stack)))
                    .withStyle(ChatFormatting.GRAY));
        }
    }
}
