/*
 * Defines a single-stack, epic, fire-resistant, unbreakable netherite-tier sword with a fixed grey
 * tooltip line and a GeckoLib cache. The static wields check lets other code test whether a living
 * entity holds the registered Durandal item. It does this by comparing both hand stacks against
 * the ROLAND_DURANDAL registry entry.
 */
package org.cyvitix.fate_tensura_addon.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.Unbreakable;

import org.cyvitix.fate_tensura_addon.Fate_tensura_addon;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Roland's Durandal: an unbreakable, fire-resistant netherite-tier sword.
 */
public class DurandalItem extends SwordItem implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public DurandalItem() {
        // createAttributes adds the tier's attack bonus to 7: netherite's 4 gives an 11 damage
        // modifier (12 with a player's base of 1), and the -2.4 speed modifier leaves 4 - 2.4 =
        // 1.6 attacks per second.
        super(Tiers.NETHERITE, new Item.Properties()
            .attributes(SwordItem.createAttributes(Tiers.NETHERITE, 7, -2.4f))
            .stacksTo(1)
            .rarity(Rarity.EPIC)
            .fireResistant()
            .component(DataComponents.UNBREAKABLE, new Unbreakable(false)));
    }

    /** True if the entity holds Durandal in either hand. */
    public static boolean wields(LivingEntity entity) {
        // The registry entry is resolved on every call, so this only works after items are
        // registered; an empty hand holds an empty stack, which never matches.
        return entity.getMainHandItem().is(Fate_tensura_addon.ROLAND_DURANDAL.get())
            || entity.getOffhandItem().is(Fate_tensura_addon.ROLAND_DURANDAL.get());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.fate_tensura_addon.roland_durandal.tooltip").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
