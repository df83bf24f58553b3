package org.cyvitix.fate_tensura_addon.item.aozaki;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.registry.effect.AllEffects;

/**
 * Rune-carved cigarettes. Smoking one (holding use for {@link #SMOKE_TICKS} ticks) gives Rune
 * Smoke for {@link #EFFECT_TICKS} ticks; AozakiTrinkets turns that into magicule regeneration
 * while more than 2000 ticks remain, and keeps spirit mobs from targeting the smoker.
 */
public class RuneCigarettesItem extends Item {
    /** Ticks of use to finish one cigarette. */
    public static final int SMOKE_TICKS = 40;
    /**
     * Three minutes of Rune Smoke; the first 1600 ticks lie above the 2000-tick regeneration mark.
     */
    public static final int EFFECT_TICKS = 3600;

    public RuneCigarettesItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return SMOKE_TICKS;
    }

    /** No eating or drinking pose, so no food particles or sounds come with the smoke. */
    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (!level.isClientSide()) {
            // A fresh cigarette replaces whatever smoke is left with a full duration.
            entity.addEffect(new MobEffectInstance(AllEffects.RUNE_SMOKE, EFFECT_TICKS, 0, false, false, true));
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.FIRE_EXTINGUISH,
                    SoundSource.PLAYERS, 0.3F, 1.8F);
        }
        // Creative players keep the pack.
        if (!(entity instanceof Player player) || !player.getAbilities().instabuild) stack.shrink(1);
        return stack;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.fate_tensura_addon.rune_cigarettes.tooltip").withStyle(ChatFormatting.GRAY));
    }
}
