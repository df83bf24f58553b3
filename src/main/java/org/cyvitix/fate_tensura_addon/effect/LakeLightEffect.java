package org.cyvitix.fate_tensura_addon.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * LAKE_LIGHT — harmful effect that cuts armor and armor toughness:
 * targets drop to ~40% effective armor for the duration.
 */
public class LakeLightEffect extends MobEffect {
    // 60% of armor and toughness gone.
    public static final double SHATTER = -0.6D;

    public LakeLightEffect() {
        super(MobEffectCategory.HARMFUL, 0x7FC8FF);
        // ADD_MULTIPLIED_TOTAL scales the final value after every other modifier, by 1 + SHATTER.
        // For example, 20 armor ends at 20 × 0.4 = 8.
        addAttributeModifier(Attributes.ARMOR, id("armor"), SHATTER,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        addAttributeModifier(Attributes.ARMOR_TOUGHNESS, id("toughness"), SHATTER,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    /**
     * The "lake_light_" prefix keeps these modifier ids apart from other effects' "armor" and
     * "toughness" modifiers, so the two never replace each other.
     */
    private static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "lake_light_" + name);
    }
}
