/*
 * Holds a catalyst's servant ids, consumed flag and loyalty bonus in final fields and exposes them
 * through the Catalyst interface. The consumed flag drives both the enchanted glint and the relic
 * tooltip line. servantsTooltip is public and static, so it builds the servant list without an
 * instance.
 */
package org.cyvitix.fate_tensura_addon.item.servant;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.cyvitix.fate_tensura_addon.servant.Servants;

/**
 * Base item for catalysts.
 */
public class CatalystItem extends Item implements Catalyst {
    private final List<String> servants;
    private final boolean consumed;
    private final double loyaltyBonus;

    public CatalystItem(List<String> servants, Properties properties) {
        // Defaults to a consumed catalyst with no loyalty bonus.
        this(servants, true, 0.0, properties);
    }

    public CatalystItem(List<String> servants, boolean consumed, double loyaltyBonus, Properties properties) {
        super(properties);
        // List.copyOf stores an unmodifiable list and throws on a null list or a null id.
        this.servants = List.copyOf(servants);
        this.consumed = consumed;
        this.loyaltyBonus = loyaltyBonus;
    }

    @Override public List<String> servants() { return this.servants; }
    @Override public boolean consumed() { return this.consumed; }
    @Override public double loyaltyBonus() { return this.loyaltyBonus; }

    @Override
    public boolean isFoil(ItemStack stack) {
        return !this.consumed; // only kept relics glow
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        servantsTooltip(this.servants, tooltip);
        // The bonus is shown as a rounded percentage, so 0.3 becomes 30.
        if (!this.consumed)
            tooltip.add(Component
                    .translatable("fate_tensura_addon.catalyst.relic", Math.round(this.loyaltyBonus * 100))
                    .withStyle(ChatFormatting.AQUA));
    }

    /** Shared by all catalysts: lists the servants, gold if currently summonable, dark gray otherwise. */
    public static void servantsTooltip(List<String> servants, List<Component> tooltip) {
        tooltip.add(Component.translatable("fate_tensura_addon.catalyst.tooltip")
                .withStyle(ChatFormatting.GRAY));
        for (String id : servants) {
            // Each id is checked on its own, so one summonable servant colors only its own line.
            boolean ready = !Servants.summonable(List.of(id)).isEmpty();
            // Example: id "altria" looks up the key entity.fate_tensura_addon.altria_servant.
            tooltip.add(Component.literal("  ")
                    .append(Component.translatable("entity.fate_tensura_addon." + id + "_servant"))
                    .withStyle(ready ? ChatFormatting.GOLD : ChatFormatting.DARK_GRAY));
        }
    }
}
