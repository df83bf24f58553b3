/*
 * Installs armor plating on the owner's Mechanised Armor skill. On the server, use reads the tier
 * stored in the skill instance's tag under TIER_KEY, and only when that tier is exactly one below
 * this item's tier does it write the new tier and mark the skill dirty. It then plays steam and
 * anvil effects, reports the tier and consumes the item. Otherwise it sends a gray action-bar
 * message and fails without consuming anything. The static armorOf and tierOf helpers expose the
 * same skill lookup and tag read to other code.
 */
package org.cyvitix.fate_tensura_addon.item.steam;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Plating that raises the Mechanised Armor skill's tier, one tier at a time and in order.
 */
public class ArmorPlatingItem extends Item {
    /**
     * Tag key for the installed tier; getInt returns 0 for a missing key, so armor that has never
     * been plated reads as tier 0.
     */
    public static final String TIER_KEY = "fate_armor_tier";
    /**
     * Each of these three tables has four values, and entry 0 is zero in all of them, matching the
     * tier 0 reported for unplated armor.
     */
    public static final double[] ARMOR = {0, 8, 14, 20};
    public static final double[] TOUGHNESS = {0, 2, 4, 6};
    public static final double[] KNOCKBACK = {0, 0, 0.1, 0.2};

    private final int tier;

    public ArmorPlatingItem(int tier, Item.Properties properties) {
        // Plating never stacks; tier 3 and above is EPIC, lower tiers RARE.
        super(properties.stacksTo(1).rarity(tier >= 3 ? Rarity.EPIC : Rarity.RARE));
        this.tier = tier;
    }

    /** The owner's Mechanised Armor skill instance, if they have it. */
    public static Optional<ManasSkillInstance> armorOf(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.MECHANISED_ARMOR.get());
    }

    /** The plating tier of the armor (0 when unplated or when there is no armor). */
    public static int tierOf(LivingEntity entity) {
        // No skill gives an empty Optional, which also maps to 0, so callers cannot tell "no
        // armor" from "unplated" through this method.
        return armorOf(entity).map(skill -> skill.getOrCreateTag().getInt(TIER_KEY)).orElse(0);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only reports success; the server does every check and change.
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResultHolder.success(stack);
        Optional<ManasSkillInstance> armor = armorOf(player);
        if (armor.isEmpty()) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.item.armor_plating.no_armor")
                            .withStyle(ChatFormatting.GRAY), true);
            return InteractionResultHolder.fail(stack);
        }
        int current = armor.get().getOrCreateTag().getInt(TIER_KEY);
        // Strict order check: a tier 2 plate needs current tier 1. At current 2 or 3 it shows
        // "already"; at current 0 it shows "order". Both messages get tier - 1 (here 1) as their
        // argument.
        if (current != tier - 1) {
            player.displayClientMessage(Component.translatable(current >= tier
                            ? "fate_tensura_addon.item.armor_plating.already"
                            : "fate_tensura_addon.item.armor_plating.order", tier - 1)
                    .withStyle(ChatFormatting.GRAY), true);
            return InteractionResultHolder.fail(stack);
        }
        armor.get().getOrCreateTag().putInt(TIER_KEY, tier);
        // The tag was edited in place, so the instance is flagged as changed here.
        armor.get().markDirty();
        SteamItems.puff(player, 16);
        serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ANVIL_USE,
                SoundSource.PLAYERS, 1f, 0.8f);
        player.displayClientMessage(Component.translatable("fate_tensura_addon.item.armor_plating.installed", tier)
                .withStyle(ChatFormatting.GOLD), true);
        // In creative mode the plate is kept.
        if (!player.getAbilities().instabuild) stack.shrink(1);
        return InteractionResultHolder.consume(stack);
    }
}
