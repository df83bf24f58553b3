/*
 * Defines a shield that is also a GeckoLib animatable with no animation controllers of its own.
 * The constructor builds the item's properties with two additive offhand attribute modifiers under
 * one shared id, and stores a texture name that callers read back through texture(). The tooltip
 * adds one fixed gray translated line.
 */
package org.cyvitix.fate_tensura_addon.item.leonidas;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Aspis shield. While held in the offhand it grants {@code armor} armor and half as much
 * armor toughness.
 */
public class AspisItem extends ShieldItem implements GeoItem {
    /**
     * One id serves both modifiers; each is attached to a different attribute, armor and armor
     * toughness.
     */
    private static final ResourceLocation ARMOR = ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "aspis_armor");
    /**
     * Each item instance gets its own GeckoLib cache, which getAnimatableInstanceCache hands back.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final String texture;

    public AspisItem(int durability, double armor, String texture) {
        // The shield's durability comes straight from the argument, and both modifiers apply only
        // while the item is in the offhand; for example, armor 8 adds 8 armor and 8 / 2.0 = 4
        // toughness.
        super(new Item.Properties().durability(durability)
                .attributes(ItemAttributeModifiers.builder()
                        .add(Attributes.ARMOR, new AttributeModifier(ARMOR, armor, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.OFFHAND)
                        .add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(ARMOR, armor / 2.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.OFFHAND)
                        .build()));
        // Stored only so texture() can return it; this class never reads it itself.
        this.texture = texture;
    }

    public String texture() { return texture; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.translatable("item.fate_tensura_addon.aspis.tooltip").withStyle(ChatFormatting.GRAY));
    }

    /**
     * No controllers are registered, so the cache has no animations to drive.
     */
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar r) {}
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
