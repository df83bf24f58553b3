/*
 * Defines an unbreakable netherite-tier sword that stacks to one and renders as a GeckoLib item.
 * It also offers a static check, callable from other code, for whether an entity holds it in the
 * main hand with nothing in the off-hand. Wear is shut off in three ways: the Unbreakable
 * component, zero durability and isDamageable returning false.
 */
package org.cyvitix.fate_tensura_addon.item.melusine;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.Unbreakable;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Innocence Arondight — an unbreakable netherite-tier sword, animated by
 * GeckoLib and rendered through the item's geo model.
 */
public class InnocenceArondightItem extends SwordItem implements GeoItem {

    /**
     * With netherite's damage bonus of 4, the main-hand damage modifier comes to 5, and the -0.5
     * speed modifier leaves 3.5 attacks per second from the base of 4.
     */
    public InnocenceArondightItem() {
        super(Tiers.NETHERITE, new Properties()
                .attributes(SwordItem.createAttributes(Tiers.NETHERITE, 1, -0.5f))
                .stacksTo(1)
                .rarity(Rarity.EPIC)
                .fireResistant()
                .setNoRepair()
                .component(DataComponents.UNBREAKABLE, new Unbreakable(false))
                .durability(0));
    }

    /** True when this sword is in the main hand and the off-hand is empty. */
    public static boolean twinned(LivingEntity entity) {
        // Only the item type is checked, so any Arondight in the main hand counts; an off-hand
        // holding anything, even a second Arondight, gives false.
        return entity.getMainHandItem().getItem() instanceof InnocenceArondightItem
                && entity.getOffhandItem().isEmpty();
    }

    @Override
    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        // Two tooltip lines from language keys, a gray description followed by a dark-aqua second
        // line.
        tooltip.add(Component.translatable("item.fate_tensura_addon.innocence_arondight.tooltip")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.fate_tensura_addon.innocence_arondight.tooltip2")
                .withStyle(ChatFormatting.DARK_AQUA));
    }

    /**
     * GeckoLib instance cache; no animation controllers are registered below.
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
