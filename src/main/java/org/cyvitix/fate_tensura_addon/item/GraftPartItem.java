/*
 * A single-stack uncommon item whose name and tooltip are built from the graft data that
 * `HassanGrafts.partData` returns. "Slot" and "Source" choose and fill the name, "Quality" or else
 * "EP" gives the stat line, and "Skills" lists skill ids looked up in the skill registry.
 */
package org.cyvitix.fate_tensura_addon.item;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.hassan.HassanGrafts;

public class GraftPartItem extends Item {
    public GraftPartItem(Properties properties) {
        super(properties.stacksTo(1).rarity(Rarity.UNCOMMON));
    }

    public static HassanGrafts.Slot slot(ItemStack stack) {
        // A missing "Slot" key reads as 0 before `Slot.of` maps it.
        return HassanGrafts.Slot.of(HassanGrafts.partData(stack).getInt("Slot"));
    }

    @Override
    public Component getName(ItemStack stack) {
        CompoundTag d = HassanGrafts.partData(stack);

        // Without a recorded source, the plain registered item name is used.
        if (!d.contains("Source")) return super.getName(stack);

        return Component.translatable("item.fate_tensura_addon.graft_part." + slot(stack).key(), d.getString("Source"));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> lines, TooltipFlag flag) {
        CompoundTag d = HassanGrafts.partData(stack);

        if (d.contains("Quality")) {
            // Clamps to 0–4 so the index into QUALITY_KEYS and QUALITY stays in range: 7 becomes
            // 4, and -2 becomes 0.
            int q = Math.max(0, Math.min(4, d.getInt("Quality")));

            lines.add(Component.translatable("item.fate_tensura_addon.graft_part.quality",
                    Component.translatable("fate_tensura_addon.graft.quality." + HassanGrafts.QUALITY_KEYS[q]),
                    Math.round(HassanGrafts.QUALITY[q] * 100.0)).withStyle(ChatFormatting.GRAY));
        } else
            lines.add(Component.translatable("item.fate_tensura_addon.graft_part.power",
                    String.format("%.0f", d.getDouble("EP")),
                    Math.round(HassanGrafts.power(d.getDouble("EP")) * 100.0)).withStyle(ChatFormatting.GRAY));

        // Only string entries are read; a missing list, or a list of another tag type, comes back
        // empty and gives the no-skills line.
        ListTag skills = d.getList("Skills", Tag.TAG_STRING);

        if (skills.isEmpty()) lines.add(Component.translatable("item.fate_tensura_addon.graft_part.no_skills").withStyle(ChatFormatting.DARK_GRAY));

        for (Tag t : skills) {
            // Ids that fail to parse or resolve to no registered skill are skipped without any
            // line.
            ResourceLocation id = ResourceLocation.tryParse(t.getAsString());
            ManasSkill skill = id == null ? null : SkillAPI.getSkillRegistry().get(id);

            if (skill != null) lines.add(Component.literal(" - ").append(skill.getName()).withStyle(ChatFormatting.DARK_RED));
        }

        lines.add(Component.translatable("item.fate_tensura_addon.graft_part.tooltip").withStyle(ChatFormatting.GRAY));
    }
}
