/*
 * Defines an unbreakable, fire-resistant shield that refuses repair and changes its holder's
 * attributes only while it is in the offhand. The constructor attaches four modifiers under one
 * resource id. They add armor, armor toughness and knockback resistance, and they scale movement
 * speed down. A fixed gray tooltip line is added, and GeckoLib rendering uses an instance cache
 * with no controllers.
 */
package org.cyvitix.fate_tensura_addon.item.azrael;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Unbreakable;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 命运之盾：不可损坏的盾牌；副手持有时提供护甲、韧性与击退抗性，但降低移动速度。
 */
public class ShieldOfFateItem extends ShieldItem implements GeoItem {

    /**
     * One id serves all four modifiers. They do not collide because each one targets a different
     * attribute.
     */
    private static final ResourceLocation ID =
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "shield_of_fate");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ShieldOfFateItem() {
        // ADD_MULTIPLIED_TOTAL multiplies the final speed by 1 plus the amount, so -0.15 leaves
        // 85%: a walk speed of 0.1 becomes 0.085. The three other modifiers add flat amounts: 8
        // armor, 4 toughness and 0.3 knockback resistance. All four use the OFFHAND group, so
        // holding the shield in the main hand gives none of them.
        super(new Item.Properties()
                .stacksTo(1).rarity(Rarity.EPIC).fireResistant()
                .component(DataComponents.UNBREAKABLE, new Unbreakable(true))
                .attributes(ItemAttributeModifiers.builder()
                        .add(Attributes.ARMOR, new AttributeModifier(ID, 8.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.OFFHAND)
                        .add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(ID, 4.0, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.OFFHAND)
                        .add(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(ID, 0.3, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.OFFHAND)
                        .add(Attributes.MOVEMENT_SPEED, new AttributeModifier(ID, -0.15, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL), EquipmentSlotGroup.OFFHAND)
                        .build()));
    }

    /**
     * Every ingredient is refused. The unbreakable component means durability never drops.
     */
    @Override
    public boolean isValidRepairItem(ItemStack tool, ItemStack ingredient) { return false; }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.translatable("item.fate_tensura_addon.shield_of_fate.tooltip")
                .withStyle(ChatFormatting.GRAY));
    }

    /**
     * No controllers are registered, so the model is drawn without animation. The cache must still
     * be returned.
     */
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar c) { }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
