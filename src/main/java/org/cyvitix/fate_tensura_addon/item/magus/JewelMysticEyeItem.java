/*
 * Turns a jewel mystic eye item into a learned skill when it is used. On the server, use forgets
 * the skill for every other eye kind, then refuses if this kind is already known. Otherwise it
 * learns this kind's skill, marks the skill storage dirty, uses up one item, plays a sound and
 * sends a chat message. The client side only reports success. The tooltip shows a kind-specific
 * description and a usage hint.
 */
package org.cyvitix.fate_tensura_addon.item.magus;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.ability.magecraft.tohsaka.JewelMysticEyesSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;

/**
 * Itemized Jewel Mystic Eyes. Using it implants: the matching
 * {@link org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills#jewelEyes}
 * is learned and the item consumed.
 */
public class JewelMysticEyeItem extends Item {
    /**
     * Picks which jewel-eye skill is granted and which translation keys are used.
     */
    private final JewelMysticEyesSkill.Kind kind;

    public JewelMysticEyeItem(JewelMysticEyesSkill.Kind kind, Properties properties) {
        super(properties);
        this.kind = kind;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Skill changes happen only on the server. The client returns success so the hand use
        // plays out without touching any skill state.
        if (level.isClientSide) return InteractionResultHolder.success(stack);

        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        // one eye at a time: every other kind is forgotten first
        for (JewelMysticEyesSkill.Kind k : JewelMysticEyesSkill.Kind.values()) {
            // This runs before the presence check, so any other eye is removed even when the use
            // later fails.
            if (k != kind) skills.forgetSkill(MagecraftSkills.jewelEyes(k));
        }
        // Using an eye of a kind already known fails and keeps the item.
        if (skills.getSkill(MagecraftSkills.jewelEyes(kind)).isPresent()) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.jewel_eyes.already")
                    .withStyle(ChatFormatting.GRAY), true);
            return InteractionResultHolder.fail(stack);
        }
        skills.learnSkill(MagecraftSkills.jewelEyes(kind));
        // Marks the storage as changed after learning, so the new skill is not left unsaved or
        // unsent.
        skills.markDirty();

        // Exactly one item is used up, and only after the skill was learned.
        stack.shrink(1);
        // A null player argument plays the sound to every nearby player, the user included.
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.PLAYERS, 1.2F, 0.6F);
        // Passing false sends this to chat, while the "already" notice above passes true for the
        // action bar.
        player.displayClientMessage(Component.translatable(
                "fate_tensura_addon.jewel_eyes.implanted." + kind.id()).withStyle(ChatFormatting.LIGHT_PURPLE), false);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        // The key is built from the kind id, so each kind needs its own tooltip translation.
        tip.add(Component.translatable("item.fate_tensura_addon." + kind.id() + "_mystic_eye.tooltip")
                .withStyle(ChatFormatting.GRAY));
        tip.add(Component.translatable("fate_tensura_addon.jewel_eyes.use_hint")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
