/*
 * Defines a one-per-stack sword item with fixed netherite-tier attributes that GeckoLib can
 * render: the constructor fixes damage, speed and rarity, the tooltip adds one gray lore line, and
 * the GeckoLib hooks supply a per-item animation cache but register no controllers.
 */
package org.cyvitix.fate_tensura_addon.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Ibaraki's bone sword: a heavy, fire-resistant netherite-tier blade with a GeckoLib model.
 */
public class BoneSwordItem extends SwordItem implements GeoItem {
    /**
     * Built once per item instance and handed back unchanged by getAnimatableInstanceCache, as
     * GeckoLib expects.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public BoneSwordItem() {
        // With netherite's +4 bonus and the base of 1, this gives 1 + 8 + 4 = 13 attack damage.
        // Speed is 4 - 3.0 = 1.0, a slow cleaver.
        super(Tiers.NETHERITE, new Item.Properties()
                .attributes(SwordItem.createAttributes(Tiers.NETHERITE, 8, -3.0f))
                .stacksTo(1)
                .rarity(Rarity.EPIC)
                .fireResistant());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The lore text comes from the language file under this fixed key, so a missing entry
        // shows the raw key instead.
        tooltip.add(Component.translatable("item.fate_tensura_addon.bone_sword.tooltip").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Left empty, so no animation controllers run and the model is drawn in its static pose.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
