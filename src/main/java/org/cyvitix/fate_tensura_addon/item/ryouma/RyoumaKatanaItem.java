/*
 * Defines one sword item whose stats are all fixed inside its no-argument constructor rather than
 * taken from the caller. GeckoLib draws it through the single animatable cache the item keeps, and
 * the tooltip adds one grey translated line whatever the stack holds.
 */
package org.cyvitix.fate_tensura_addon.item.ryouma;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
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
 * Mutsunokami Yoshiyuki: Ryouma's katana, an unbreakable netherite-tier sword with a GeckoLib model.
 */
public class RyoumaKatanaItem extends SwordItem implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * The properties are built here, so registration cannot change them; Unbreakable(false) stops
     * all wear while hiding the vanilla "Unbreakable" tooltip line.
     */
    public RyoumaKatanaItem() {
        // With netherite's +4 bonus and the base of 1, this gives 1 + 6 + 4 = 11 attack damage. Speed is 4 - 2.2 = 1.8.
        super(Tiers.NETHERITE, new Item.Properties()
                .attributes(SwordItem.createAttributes(Tiers.NETHERITE, 6, -2.2f))
                .stacksTo(1)
                .rarity(Rarity.EPIC)
                .fireResistant()
                .component(DataComponents.UNBREAKABLE, new Unbreakable(false)));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The key ignores the stack and the flag, so every copy shows the same text.
        tooltip.add(Component.translatable("item.fate_tensura_addon.mutsunokami_yoshiyuki.tooltip").withStyle(ChatFormatting.GRAY));
    }

    /**
     * No controllers, so the blade renders unanimated.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // Returning the field created at construction gives GeckoLib the same cache on every call.
        return this.cache;
    }
}
