/*
 * Turns a full set of twelve numbered pieces into one Vimana through a timed use action. Use first
 * counts which piece numbers the player carries in main inventory and off-hand. With all of them
 * present it starts a RITUAL_TICKS-long use, and each server tick of that use draws a shrinking
 * particle spiral, with a beacon chime every 20 ticks. When the use runs out, completion counts
 * the set again and checks magic energy unless the player can build instantly. It then removes one
 * piece of each number and gives the Vimana, dropping it when the inventory is full.
 */
package org.cyvitix.fate_tensura_addon.item.gilgamesh;

import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.registry.magus.MagusBlocks;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * One of twelve Vimana pieces. When the player holds all twelve (main
 * inventory or off-hand) and *uses* a piece, a RITUAL_TICKS-long casting
 * starts: the pieces spiral toward the caster and combine into a single Vimana.
 */
public class VimanaPieceItem extends Item implements GeoItem {
    /**
     * PIECES sizes the lookup arrays and sets the piece numbers 1 through 12 that make a full set.
     */
    public static final int PIECES = 12;
    public static final int RITUAL_TICKS = 100;
    /**
     * Energy the ritual requires; the warning message shows it cast to long.
     */
    public static final double RITUAL_MP = 50_000;

    /**
     * Piece number of this item, used directly as an array index, so it is expected to lie from 1
     * to PIECES.
     */
    private final int index;

    public VimanaPieceItem(int index) {
        super(new Properties()
                .stacksTo(1)
                .fireResistant()
                .rarity(Rarity.RARE));
        this.index = index;
    }

    public int index() {
        return index;
    }

    /**
     * Marks each piece number seen in main inventory and off-hand, so duplicates of one number
     * still mark it once; slot 0 of the PIECES + 1 array is never read by count, and armor slots
     * are not scanned.
     */
    private static boolean[] found(Player player) {
        boolean[] has = new boolean[PIECES + 1];
        for (ItemStack s : player.getInventory().items) {
            if (s.getItem() instanceof VimanaPieceItem p) has[p.index] = true;
        }
        for (ItemStack s : player.getInventory().offhand) {
            if (s.getItem() instanceof VimanaPieceItem p) has[p.index] = true;
        }
        return has;
    }

    private static int count(boolean[] has) {
        int n = 0;
        // Counts distinct numbers, so twelve copies of piece 3 give 1, not 12.
        for (int i = 1; i <= PIECES; i++) if (has[i]) n++;
        return n;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        int n = count(found(player));
        // Short of a full set, the action-bar message shows carried and needed pieces, for example
        // 11 and 12, and the use fails without starting.
        if (n < PIECES) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.vimana.pieces", n, PIECES)
                    .withStyle(ChatFormatting.GOLD), true);
            return InteractionResultHolder.fail(stack);
        }
        // Starting the use hands control to the use-tick cycle; finishUsingItem runs only if the
        // use is held for the full getUseDuration.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return RITUAL_TICKS;
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        if (!(level instanceof ServerLevel server)) return;
        // remaining counts down from RITUAL_TICKS, so elapsed rises from 0 to 1: at remaining 100
        // it is 0, at 50 it is 0.5.
        double elapsed = 1 - remaining / (double) RITUAL_TICKS;
        for (int k = 0; k < PIECES; k++) {
            // Pieces spiral inward from a 3-block ring to the caster.
            double a = Math.PI * 2 * k / PIECES + elapsed * 6;
            // Radius shrinks from 3.5 at the start to 2.0 halfway and toward 0.5 at the end, while
            // the elapsed * 6 angle offset turns the ring and the height climbs by up to 1.5
            // blocks.
            double r = 3 * (1 - elapsed) + 0.5;
            // Even-numbered points use END_ROD and odd ones HAPPY_VILLAGER; a count of 1 with zero
            // spread places each particle exactly on its point.
            server.sendParticles(k % 2 == 0 ? ParticleTypes.END_ROD : ParticleTypes.HAPPY_VILLAGER,
                    entity.getX() + Math.cos(a) * r,
                    entity.getY() + 0.5 + elapsed * 1.5,
                    entity.getZ() + Math.sin(a) * r,
                    1, 0, 0, 0, 0);
        }
        // Chime fires at remaining 100, 80, 60, 40 and 20, with pitch rising from 1.0 toward 2.0
        // as elapsed grows.
        if (remaining % 20 == 0) {
            server.playSound(null, entity.blockPosition(), SoundEvents.BEACON_AMBIENT, SoundSource.PLAYERS,
                    1.0F, 1.0F + (float) elapsed);
        }
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Non-players and the client side get the stack back unchanged, so pieces and the reward
        // are only handled on the server.
        if (!(entity instanceof Player player) || level.isClientSide()) return stack;

        // Re-validate at completion, and spend the resources.
        if (count(found(player)) < PIECES) return stack;
        // Players with instabuild skip the energy check; others stop here when EnergyHelper
        // reports them out of energy for RITUAL_MP, keeping every piece.
        if (!player.getAbilities().instabuild && EnergyHelper.isOutOfEnergy(player, 0, RITUAL_MP)) {
            player.displayClientMessage(Component.translatable(
                    "fate_tensura_addon.vimana.no_mp", (long) RITUAL_MP)
                    .withStyle(ChatFormatting.RED), true);
            return stack;
        }

        // Removes exactly one stack of each index, main inventory before off-hand, even when
        // duplicates are held. The used piece's index is removed through the returned empty stack.
        boolean[] taken = new boolean[PIECES + 1];
        // Pre-marking the used piece's number keeps the loops from shrinking a second copy of it.
        taken[index] = true;
        for (NonNullList<ItemStack> list : List.of(player.getInventory().items, player.getInventory().offhand)) {
            for (ItemStack s : list) {
                if (s.getItem() instanceof VimanaPieceItem p && !taken[p.index]) {
                    taken[p.index] = true;
                    // Pieces stack to one, so shrink(1) empties the slot.
                    s.shrink(1);
                }
            }
        }

        ItemStack vimana = new ItemStack(MagusBlocks.VIMANA.get());
        // When add cannot place the Vimana, it is dropped at the player instead.
        if (!player.getInventory().add(vimana)) player.drop(vimana, false);

        level.playSound(null, player.blockPosition(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                SoundSource.PLAYERS, 1.0F, 1.0F);
        ((ServerLevel) level).sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1,
                player.getZ(), 80, 1.5, 1.0, 1.5, 0.2);
        player.displayClientMessage(Component.translatable("fate_tensura_addon.vimana.whole")
                .withStyle(ChatFormatting.GOLD), false);
        // Returning EMPTY replaces the stack in the using hand, which consumes the used piece.
        return ItemStack.EMPTY;
    }

    @Override
    public Component getName(ItemStack stack) {
        // Name is filled with this piece's number and the total, such as 3 and 12.
        return Component.translatable("item.fate_tensura_addon.vimana_piece", index, PIECES);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.fate_tensura_addon.vimana_piece.tooltip")
                .withStyle(ChatFormatting.GOLD));
    }

    /**
     * GeckoLib cache built for each item instance; registerControllers below adds no controllers.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
