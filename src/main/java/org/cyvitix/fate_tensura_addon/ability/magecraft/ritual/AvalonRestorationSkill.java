/*
 * Turns five Avalon Fragments into one Avalon item through a greater alchemy ritual with a
 * 600-tick channel and a cost of 300,000. ready() counts fragments across the main inventory and
 * offhand and refuses when the caster is short. complete() re-checks through ready(), removes the
 * fragments and hands over the result. Players with instant building skip both the shortfall check
 * and the removal.
 */
package org.cyvitix.fate_tensura_addon.ability.magecraft.ritual;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateMagicTier;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;

/**
 * Alchemy ritual that consumes {@value #FRAGMENTS} Avalon Fragments from the
 * caster's inventory and yields Avalon. Creative players pay no fragments.
 */
public class AvalonRestorationSkill extends RitualMagecraft {

    /**
     * Checked in ready() against the fragments the caster holds at the start, and checked again
     * and removed in complete().
     */
    public static final int FRAGMENTS = 5;

    @Override
    public MagecraftField field() {
        return MagecraftField.ALCHEMY;
    }

    @Override
    public FateMagicTier magicTier(int mode) {
        return FateMagicTier.GREATER;
    }

    @Override
    public double learningDifficulty() {
        return 3.0;
    }

    @Override
    public boolean canStartLearning(Player player) {
        // Learning needs only one fragment on hand, not the full five the ritual consumes.
        return count(player) > 0;
    }

    @Override
    protected int colour() {
        return 0xF0C860;
    }

    @Override
    protected int channelTicks() {
        return 600;
    }

    @Override
    protected double totalCost() {
        return 300000.0;
    }

    @Override
    protected int chantLines() {
        return 6;
    }

    /**
     * Sums fragment stack sizes over the main inventory list plus the offhand, the same two places
     * complete() later takes them from.
     */
    private static int count(Player player) {
        int n = 0;
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(MagusBlocks.AVALON_FRAGMENT.get())) n += stack.getCount();
        }
        if (player.getOffhandItem().is(MagusBlocks.AVALON_FRAGMENT.get())) {
            n += player.getOffhandItem().getCount();
        }
        return n;
    }

    @Override
    protected boolean ready(ServerPlayer player) {
        int have = count(player);
        // The shortfall is shown on the action bar as held against needed, for example 3 of 5,
        // unless the player is in creative.
        if (have < FRAGMENTS && !player.getAbilities().instabuild) {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.ritual.avalon.need",
                    have, FRAGMENTS).withStyle(ChatFormatting.RED), true);
            return false;
        }
        return true;
    }

    @Override
    protected void complete(ServerPlayer player, ManasSkillInstance instance) {
        // Re-checked because fragments can leave the inventory during the 600-tick channel;
        // failing here gives no Avalon and removes no fragments.
        if (!ready(player)) return;
        if (!player.getAbilities().instabuild) {
            // Takes from main-inventory stacks in order and leaves the offhand for last: with
            // stacks of 3 and 4, the first empties and the second drops to 2, so the offhand is
            // untouched.
            int left = FRAGMENTS;
            for (ItemStack stack : player.getInventory().items) {
                if (left <= 0) break;
                if (!stack.is(MagusBlocks.AVALON_FRAGMENT.get())) continue;
                int take = Math.min(left, stack.getCount());
                stack.shrink(take);
                left -= take;
            }
            if (left > 0 && player.getOffhandItem().is(MagusBlocks.AVALON_FRAGMENT.get())) {
                player.getOffhandItem().shrink(left);
            }
        }
        ItemStack avalon = new ItemStack(MagusBlocks.AVALON.get());
        // When the inventory cannot take the item, the player drops it into the world instead.
        if (!player.getInventory().add(avalon)) {
            player.drop(avalon, false);
        }
        player.displayClientMessage(Component.translatable("fate_tensura_addon.ritual.avalon.done")
                .withStyle(ChatFormatting.GOLD), false);
    }
}
