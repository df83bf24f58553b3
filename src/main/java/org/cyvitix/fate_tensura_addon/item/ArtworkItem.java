/*
 * Names and describes a painted artwork stack from the compound tag that Artwork.data returns for
 * it. getName tries, in order, a non-blank title, a translated preset key and then a generic
 * untitled key. It falls back to the registered item name only when the stack has no art tag.
 * appendHoverText adds the artist line and, when a spell id is stored, the spell's display name
 * from the skill registry.
 */
package org.cyvitix.fate_tensura_addon.item;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.cyvitix.fate_tensura_addon.art.Artwork;

/**
 * A finished painting: named by its title, else by its preset, else as untitled.
 * The tooltip shows its artist and, if any, the spell painted into it.
 */
public class ArtworkItem extends Item {
    public ArtworkItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        CompoundTag art = Artwork.data(stack);
        // getString gives an empty string for a missing key, so a missing title and one made only
        // of whitespace both fall through to the preset.
        if (art != null && !art.getString("Title").isBlank()) {
            return Component.literal(art.getString("Title")).withStyle(ChatFormatting.YELLOW);
        }
        String preset = art == null ? null : Artwork.preset(art);
        if (preset != null) {
            return Component.translatable("fate_tensura_addon.art.preset." + preset)
                .withStyle(ChatFormatting.YELLOW);
        }
        // A stack with art but no title or preset reads as untitled; only a stack with no art tag
        // keeps the registered name.
        return art != null ? Component.translatable("fate_tensura_addon.art.untitled")
            .withStyle(ChatFormatting.YELLOW) : super.getName(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines,
                                TooltipFlag flag) {
        CompoundTag art = Artwork.data(stack);
        if (art == null) {
            return;
        }
        lines.add(Component.translatable("fate_tensura_addon.art.artist", art.getString("Artist"))
            .withStyle(ChatFormatting.GRAY));

        String spell = art.getString("Spell");
        if (!spell.isEmpty()) {
            // ResourceLocation.parse throws on a malformed id, so the stored spell must be a valid
            // namespaced id; when the registry returns null, the raw id text is shown instead.
            ManasSkill skill = SkillAPI.getSkillRegistry().get(ResourceLocation.parse(spell));
            Component name = skill != null ? skill.getName() : Component.literal(spell);
            lines.add(Component.translatable("fate_tensura_addon.art.spell", name)
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
    }
}
