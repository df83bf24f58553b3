/*
 * Beneficial stance effect that trades mobility for defence. It cuts movement speed and jump
 * strength, and adds full knockback resistance and large flat armor and toughness. The public
 * constants expose the tuned values.
 */
package org.cyvitix.fate_tensura_addon.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class SteadfastEffect extends MobEffect {

    /**
     * A -0.85 total multiplier leaves 15% speed, for example a base of 0.1 becomes 0.015.
     */
    public static final double SLOW = -0.85;
    public static final double ARMOR = 500.0;
    public static final double TOUGHNESS = 200.0;
    /**
     * Not applied by any modifier in this class.
     */
    public static final int DAMAGE_REDUCTION_PERCENT = 90;

    public SteadfastEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xB8B8C8);
        addAttributeModifier(Attributes.MOVEMENT_SPEED,           id("speed"),       SLOW,      AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // -0.6 leaves 40% of the jump strength.
        addAttributeModifier(Attributes.JUMP_STRENGTH,            id("jump"),        -0.6,      AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // Knockback resistance runs from 0 to 1, so +1.0 cancels knockback entirely.
        addAttributeModifier(Attributes.KNOCKBACK_RESISTANCE,     id("knockback"),   1.0,       AttributeModifier.Operation.ADD_VALUE);
        addAttributeModifier(Attributes.ARMOR,                    id("armor"),       ARMOR,     AttributeModifier.Operation.ADD_VALUE);
        addAttributeModifier(Attributes.ARMOR_TOUGHNESS,          id("toughness"),   TOUGHNESS, AttributeModifier.Operation.ADD_VALUE);
    }

    /**
     * Builds ids such as steadfast_armor.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "steadfast_" + path);
    }
}
