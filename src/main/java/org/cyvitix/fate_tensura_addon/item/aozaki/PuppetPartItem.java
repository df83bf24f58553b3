/*
 * Builds the hover tooltip for an item that wraps one PuppetPart. It reads the part's slot, tier,
 * stats and capability checks, and turns each into a translatable line under the
 * "fate_tensura_addon.puppet_part." key prefix. Lines come in a fixed order: a gold header, the
 * weight, each nonzero stat, frame limits for frames only, then one line per capability the part
 * has. The stat and fmt helpers supply the shared styling and number formatting.
 */
package org.cyvitix.fate_tensura_addon.item.aozaki;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.cyvitix.fate_tensura_addon.magus.aozaki.PuppetPart;

/**
 * A puppet body part as an item; its tooltip lists the part's slot, tier, stats and capabilities.
 */
public class PuppetPartItem extends Item {
    /**
     * The part this item stands for, fixed at construction and returned by part() for other code
     * to read.
     */
    private final PuppetPart part;

    public PuppetPartItem(PuppetPart part, Properties properties) {
        // Stack size is forced to 16 here, replacing whatever the given properties set.
        super(properties.stacksTo(16));
        this.part = part;
    }

    public PuppetPart part() {
        return part;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        String k = "fate_tensura_addon.puppet_part.";
        // The header pairs the slot name with the tier key, lowercasing the slot with the root
        // locale so the key does not change with the system language.
        tooltip.add(Component.translatable(k + "slot." + part.slot.name().toLowerCase(Locale.ROOT))
                .append(" - ")
                .append(Component.translatable(k + "tier." + part.tier))
                .withStyle(ChatFormatting.GOLD));
        PuppetPart.Stats s = part.stats;
        // Weight is always listed, even at zero, while the stats below are listed only when
        // nonzero.
        tooltip.add(Component.translatable(k + "weight", fmt(s.weight())).withStyle(ChatFormatting.GRAY));
        // stat lines first, before its capabilities
        if (s.health() != 0) tooltip.add(stat(k + "health", "+" + fmt(s.health())));
        if (s.armour() != 0) tooltip.add(stat(k + "armour", "+" + fmt(s.armour())));
        if (s.attack() != 0) tooltip.add(stat(k + "attack", "+" + fmt(s.attack())));
        if (s.action() != 0) tooltip.add(stat(k + "action", "+" + fmt(s.action())));
        if (s.move() != 0) tooltip.add(stat(k + "move", "+" + fmt(s.move())));
        // Knockback is held as a fraction and shown as a rounded percent, so 0.15 appears as
        // "+15%"; cast is shown the same way.
        if (s.knockback() != 0) tooltip.add(stat(k + "knockback", "+" + Math.round(s.knockback() * 100) + "%"));
        if (s.sight() != 0) tooltip.add(stat(k + "sight", "+" + fmt(s.sight())));
        if (s.cast() != 0) tooltip.add(stat(k + "cast", "+" + Math.round(s.cast() * 100) + "%"));
        // The eye count is printed as is, with no plus sign.
        if (s.eyes() != 0) tooltip.add(stat(k + "eyes", String.valueOf(s.eyes())));
        // a frame shows how many frames, pieces and fittings its tier allows
        if (part.slot == PuppetPart.Slot.FRAME) {
            tooltip.add(Component.translatable(k + "frame_limits",
                    PuppetPart.frames(part.tier), PuppetPart.pieces(part.tier), PuppetPart.fittings(part.tier))
                    .withStyle(ChatFormatting.GRAY));
        }
        // finally, what else this part does
        if (part.has(1)) tooltip.add(Component.translatable(k + "hand").withStyle(ChatFormatting.GRAY));
        if (part.has(2)) tooltip.add(Component.translatable(k + "worker").withStyle(ChatFormatting.GRAY));
        if (part.has(16)) tooltip.add(Component.translatable(k + "mount").withStyle(ChatFormatting.GRAY));
        if (part.has(4)) tooltip.add(Component.translatable(k + "fireproof").withStyle(ChatFormatting.GRAY));
        // This line is chosen by identity with the BLADE_ARM constant rather than by a has check.
        if (part == PuppetPart.BLADE_ARM) tooltip.add(Component.translatable(k + "no_hand").withStyle(ChatFormatting.DARK_GRAY));
        if (part.has(32)) tooltip.add(Component.translatable(k + "caster").withStyle(ChatFormatting.GRAY));
        if (part.has(64)) tooltip.add(Component.translatable(k + "reach").withStyle(ChatFormatting.GRAY));
        if (part.has(256)) tooltip.add(Component.translatable(k + "eye_socket").withStyle(ChatFormatting.LIGHT_PURPLE));
        if (part.has(512)) tooltip.add(Component.translatable(k + "fly").withStyle(ChatFormatting.GRAY));
        if (part.has(1024)) tooltip.add(Component.translatable(k + "projector").withStyle(ChatFormatting.DARK_RED));
    }

    private static Component stat(String key, String value) {
        return Component.translatable(key, value).withStyle(ChatFormatting.BLUE);
    }

    private static String fmt(double v) {
        // Whole values print without a decimal, so 3.0 becomes "3" while 2.5 stays "2.5".
        return v == Math.floor(v) ? String.valueOf((int) v) : String.valueOf(v);
    }
}
