package org.cyvitix.fate_tensura_addon.item.steam;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.cyvitix.fate_tensura_addon.item.emiyaassassin.GunItem;

/**
 * A steam-pressure gun. It needs no ammunition: each shot is driven by steam, so it is paced by a
 * cooldown and wears the gun down instead. The round is a regular gun bullet fired at the aim
 * point.
 */
public class SteamGunItem extends Item {
    public static final float DAMAGE = 10.0F;
    public static final float SPEED = 5.0F;
    public static final float SPREAD = 1.0F;
    /** Ticks between shots. */
    public static final int COOLDOWN = 12;

    public SteamGunItem(Item.Properties properties) {
        super(properties.stacksTo(1).durability(640).rarity(Rarity.RARE).fireResistant());
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack gun = player.getItemInHand(hand);
        if (!level.isClientSide()) {
            GunItem.shoot(player, DAMAGE, SPEED, SPREAD, SoundEvents.FIREWORK_ROCKET_BLAST, 0.7F);
            SteamItems.puff(player, 3);
            gun.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }
        player.getCooldowns().addCooldown(this, COOLDOWN);
        return InteractionResultHolder.sidedSuccess(gun, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(getDescriptionId() + ".tooltip").withStyle(ChatFormatting.GRAY));
    }
}
