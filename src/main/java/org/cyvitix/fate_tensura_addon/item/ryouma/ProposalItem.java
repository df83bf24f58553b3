/*
 * Builds a proposal letter's tooltip from the tag that Proposals.data returns for the stack. The
 * tag holds either a "members" list of compound entries or a single proposal written directly on
 * the tag, marked by a "key" entry. Each entry's kind, owner and detail strings go to
 * Proposals.describe, which yields one gold line per entry.
 */
package org.cyvitix.fate_tensura_addon.item.ryouma;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;

import org.cyvitix.fate_tensura_addon.territory.Proposals;

/**
 * Letter carrying one or more territory proposals; the tooltip lists each of them.
 */
public class ProposalItem extends Item {
    public ProposalItem() {
        super(new Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag d = Proposals.data(stack);
        ListTag members = d.getList("members", Tag.TAG_COMPOUND);
        if (members.isEmpty() && d.contains("key")) { // single-proposal form: the tag itself is the only member
            members = new ListTag();
            members.add(d);
        }
        if (members.isEmpty()) {
            tooltip.add(Component.translatable("item.fate_tensura_addon.proposal_letter.blank")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        for (int i = 0; i < members.size(); i++) {
            CompoundTag m = members.getCompound(i);
            try {
                // Kind names are upper-cased with Locale.ROOT, so the lookup does not depend on
                // the server locale. A missing kind reads as an empty string, and it or any
                // unknown name makes valueOf throw, so that entry is skipped without a line.
                Proposals.Kind kind = Proposals.Kind.valueOf(m.getString("kind").toUpperCase(Locale.ROOT));
                tooltip.add(Proposals.describe(kind, m.getString("owner"), m.getString("detail"))
                        .copy().withStyle(ChatFormatting.GOLD));
            } catch (IllegalArgumentException ignored) { }
        }
        // The help line is added whenever members is non-empty, even if every entry was skipped.
        tooltip.add(Component.translatable("item.fate_tensura_addon.proposal_letter.help")
                .withStyle(ChatFormatting.GRAY));
    }
}
