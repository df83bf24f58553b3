/*
 * Defines a netherite-tier sword with two forms chosen at construction: the no-argument
 * constructor gives the base form, and passing true gives the angel form. The angel form has
 * higher damage and a less negative speed modifier, and the flag also picks the tooltip key. Both
 * forms stack to one, resist fire, are unbreakable and refuse every repair ingredient. GeckoLib
 * rendering uses an instance cache with no controllers.
 */
package org.cyvitix.fate_tensura_addon.item.azrael;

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

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Item: base (9 dmg / -3.0 spd) · angel (12 dmg / -2.8 spd).
 */
public class AzraelSwordItem extends SwordItem implements GeoItem {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    public final boolean angel;

    public AzraelSwordItem() { this(false); }

    public AzraelSwordItem(boolean angel) {
        // createAttributes combines the given damage and speed with the netherite tier. Speed is a
        // modifier on the player's base 4.0, so base gives 1.0 attacks per second and angel gives
        // 1.2.
        super(Tiers.NETHERITE, new Item.Properties()
                .attributes(SwordItem.createAttributes(Tiers.NETHERITE, angel ? 12 : 9, angel ? -2.8f : -3.0f))
                .stacksTo(1).rarity(Rarity.EPIC).fireResistant()
                .component(DataComponents.UNBREAKABLE, new Unbreakable(true)));
        this.angel = angel;
    }

    /** 能破坏并瘫痪对手的盾牌。 */
    @Override
    public boolean canDisableShield(ItemStack stack, ItemStack shield, LivingEntity user, LivingEntity target) {
        // Returning true for every stack, shield, user and target lets any hit from this sword
        // disable a blocking shield.
        return true;
    }

    /**
     * No ingredient is accepted, and the unbreakable component leaves no durability to restore
     * anyway.
     */
    @Override
    public boolean isValidRepairItem(ItemStack tool, ItemStack ingredient) { return false; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.translatable(angel
                ? "item.fate_tensura_addon.azrael_sword_angel.tooltip"
                : "item.fate_tensura_addon.azrael_sword.tooltip").withStyle(ChatFormatting.GRAY));
    }

    /**
     * No controllers are registered, so the model renders static. GeckoLib still needs this cache
     * returned.
     */
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar c) { }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
