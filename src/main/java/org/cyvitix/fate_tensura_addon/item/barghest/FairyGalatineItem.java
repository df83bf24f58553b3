/*
 * A netherite-tier sword with a fixed durability of 2500 that no material can repair, drawn
 * through GeckoLib with no animation controllers. Its damageItem hook watches each loss of
 * durability on the server. When a hit would use up what remains, it tells BarghestForm that the
 * holding player's Horn is broken, then passes the full amount on so the stack still breaks.
 */
package org.cyvitix.fate_tensura_addon.item.barghest;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;

import org.cyvitix.fate_tensura_addon.barghest.BarghestForm;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/** Fairy Galatine — a sword that cannot be repaired. */
public class FairyGalatineItem extends SwordItem implements GeoItem {
    /** Maximum durability; when it runs out, the holder's Horn breaks. */
    public static final int DURABILITY = 2500;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public FairyGalatineItem() {
        // The speed of -2.4 is added to the player's base of 4, giving 1.6 swings per second.
        super(Tiers.NETHERITE, new Properties().attributes(SwordItem.createAttributes(Tiers.NETHERITE, 7, -2.4F)).stacksTo(1).rarity(Rarity.EPIC).fireResistant().durability(DURABILITY));
    }

    /** On the server, a hit that would break the sword breaks the player's Horn. */
    @Override
    public <T extends LivingEntity> int damageItem(ItemStack stack, int amount, @Nullable T entity, Consumer<Item> onBroken) {
        // For example, with 2499 of 2500 already used, a loss of 1 reaches 2500 and triggers.
        // Client calls and non-player holders are skipped, so the Horn breaks only once, on the
        // server.
        if (entity instanceof Player player && !player.level().isClientSide && stack.getDamageValue() + amount >= stack.getMaxDamage()) {
            BarghestForm.hornBroken(player);
        }
        // The amount is passed on unchanged, so the sword still wears and breaks as normal.
        return amount;
    }

    /**
     * Always 2500, whatever the stack holds.
     */
    @Override
    public int getMaxDamage(ItemStack stack) {
        // The tiered parent sets the tier's durability after the given properties.
        return DURABILITY;
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repair) {
        // No item is accepted as repair material for this sword.
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.fate_tensura_addon.fairy_galatine.tooltip").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Static
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
