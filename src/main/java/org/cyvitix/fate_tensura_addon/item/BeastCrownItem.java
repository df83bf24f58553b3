/*
 * Defines a GeckoLib helmet that keeps a crown count in the stack's custom data and shows it in
 * the tooltip against MAX. crowns reads and setCrowns writes the same key, and both clamp to
 * 1..MAX. Because of that clamp, a missing component, a missing key (which reads as 0) or an
 * out-of-range stored value always reads back within range. The stack is single, epic and
 * unbreakable, and it registers no animation controllers.
 */
package org.cyvitix.fate_tensura_addon.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.Unbreakable;

import org.cyvitix.fate_tensura_addon.registry.item.AllArmorMaterials;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Beast Crown: an unbreakable helmet that stores a crown count, kept between 1 and
 * {@link #MAX}, in the stack's custom data.
 */
public class BeastCrownItem extends ArmorItem implements GeoItem {
    /** Highest crown count; the lowest is 1. */
    public static final int MAX = 7;
    private static final String CROWNS = "Crowns";

    /**
     * One cache per item instance, handed to GeckoLib through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public BeastCrownItem(Item.Properties properties) {
        super(AllArmorMaterials.BEAST_CROWN, Type.HELMET,
            properties.stacksTo(1).rarity(Rarity.EPIC)
                .component(DataComponents.UNBREAKABLE, new Unbreakable(false)));
    }

    public static int crowns(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Example: an absent key reads as 0, so max(1, min(7, 0)) = 1; a stored 12 becomes min(7,
        // 12) = 7.
        return data == null ? 1 : Math.max(1, Math.min(MAX, data.copyTag().getInt(CROWNS)));
    }

    public static void setCrowns(ItemStack stack, int crowns) {
        // copyTag returns a copy, so the change only takes effect once it is written back with
        // set; other keys already in the custom data are kept.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Values are clamped before they are stored, so setCrowns(stack, -3) stores 1 and
        // setCrowns(stack, 9) stores 7.
        tag.putInt(CROWNS, Math.max(1, Math.min(MAX, crowns)));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines,
                                TooltipFlag flag) {
        lines.add(Component.translatable("item.fate_tensura_addon.beast_crown.crowns",
            crowns(stack), MAX).withStyle(ChatFormatting.GOLD));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
