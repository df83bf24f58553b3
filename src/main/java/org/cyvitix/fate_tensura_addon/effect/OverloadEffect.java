/*
 * Beneficial status effect defined entirely by attribute modifiers registered in its constructor.
 * It gives percentage boosts to movement and attack speed and flat additions to armor, toughness,
 * knockback resistance and step height. It also applies a total-multiplier penalty to Tensura's
 * magicule regeneration multiplier.
 */
package org.cyvitix.fate_tensura_addon.effect;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * OVERLOAD — speed, attack speed and defenses boosted, paid for with
 * magicule regeneration.
 */
public class OverloadEffect extends MobEffect {
    public OverloadEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x3A7CFF);
        // ADD_MULTIPLIED_BASE adds a share of the base value, so a base movement speed of 0.1
        // gains 0.04, while the ADD_VALUE modifiers below add flat amounts.
        addAttributeModifier(Attributes.MOVEMENT_SPEED, id("speed"), 0.4D,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        addAttributeModifier(Attributes.ATTACK_SPEED, id("attack_speed"), 0.3D,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);

        addAttributeModifier(Attributes.ARMOR, id("armor"), 8.0D,
                AttributeModifier.Operation.ADD_VALUE);
        addAttributeModifier(Attributes.ARMOR_TOUGHNESS, id("toughness"), 4.0D,
                AttributeModifier.Operation.ADD_VALUE);
        addAttributeModifier(Attributes.KNOCKBACK_RESISTANCE, id("knockback"), 0.5D,
                AttributeModifier.Operation.ADD_VALUE);

        addAttributeModifier(Attributes.STEP_HEIGHT, id("step"), 0.5D,
                AttributeModifier.Operation.ADD_VALUE);

        // MP regeneration fully stopped.
        addAttributeModifier(
                TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER,
                id("regen"), -1.0D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    /**
     * Prefixing ids with overload_ keeps them apart from other effects' modifiers on the same
     * attribute, such as Redshift's armor bonus, so both can apply together.
     */
    private static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "overload_" + name);
    }
}
