package org.cyvitix.fate_tensura_addon.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.entity.arjuna.AgniArrowEntity;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Agni Gandiva, Arjuna's bow of fire. It needs no ammunition: every loose conjures an
 * {@link AgniArrowEntity}, whose base damage grows with Arjuna's stage. The draw follows the
 * vanilla bow curve, so the client's pull stages match.
 */
public class AgniGandivaItem extends BowItem implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public AgniGandivaItem(Item.Properties properties) {
        super(properties.stacksTo(1).rarity(Rarity.EPIC).fireResistant()
                .component(DataComponents.UNBREAKABLE, new Unbreakable(false)));
    }

    /** Drawing always starts: the arrows are made of fire, not taken from the inventory. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public void releaseUsing(ItemStack bow, Level level, LivingEntity entity, int timeLeft) {
        float power = getPowerForTime(this.getUseDuration(bow, entity) - timeLeft);
        // As in vanilla, too short a draw looses nothing.
        if (power < 0.1F) return;
        if (!level.isClientSide()) {
            AgniArrowEntity arrow = new AgniArrowEntity(level, entity, bow);
            // Full draw gives vanilla's speed of 3.0.
            arrow.shootFromRotation(entity, entity.getXRot(), entity.getYRot(), 0.0F, power * 3.0F, 1.0F);
            arrow.setCritArrow(power >= 1.0F);
            level.addFreshEntity(arrow);
        }
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.ARROW_SHOOT,
                SoundSource.PLAYERS, 1.0F, 0.8F + power * 0.3F);
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.FIRECHARGE_USE,
                SoundSource.PLAYERS, 0.6F, 1.2F);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.fate_tensura_addon.agni_gandiva.tooltip").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The pull stages are shown by bone visibility in the renderer, not by animations.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
