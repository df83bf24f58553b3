package org.cyvitix.fate_tensura_addon.item.tamamo;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A paper talisman of one of the five ranks (0 plain to 4 pure magic). Held in hand it is spent by
 * the curse casters (Talismans.spendHeld); a melee blow with it sticks it on the target
 * (TamamoEvents). Both read its rank through {@link #tier()}.
 */
public class TalismanItem extends Item {
    private final int tier;

    public TalismanItem(int tier, Properties properties) {
        super(properties);
        this.tier = tier;
    }

    /** The talisman's rank, 0 to 4. */
    public int tier() {
        return this.tier;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.fate_tensura_addon.talisman.rank", this.tier + 1, TalismanRanks.COUNT)
                .withStyle(ChatFormatting.GRAY));
    }
}
