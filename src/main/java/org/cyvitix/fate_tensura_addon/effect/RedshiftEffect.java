/*
 * Beneficial status effect built from attribute modifiers: percentage gains to attack damage,
 * movement and attack speed plus flat armor, offset by a cut to total max health.
 */
package org.cyvitix.fate_tensura_addon.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * REDSHIFT — offense and tempo boost paid for with a cut to max health.
 */
public class RedshiftEffect extends MobEffect {
    public RedshiftEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xC81E28);
        // Offense, speed and a little armor.
        addAttributeModifier(Attributes.ATTACK_DAMAGE, id("attack"), 0.3D,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        addAttributeModifier(Attributes.MOVEMENT_SPEED, id("speed"), 0.1D,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        addAttributeModifier(Attributes.ARMOR, id("armor"), 4.0D,
                AttributeModifier.Operation.ADD_VALUE);

        // Tempo, paid for with max health.
        addAttributeModifier(Attributes.ATTACK_SPEED, id("attack_speed"), 0.15D,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        // ADD_MULTIPLIED_TOTAL scales the final value by 0.8, so 20 max health drops to 16 while
        // the effect lasts.
        addAttributeModifier(Attributes.MAX_HEALTH, id("health"), -0.2D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    /**
     * Ids carry a redshift_ prefix so they do not share identity with Overload's modifiers on
     * armor, movement speed and attack speed.
     */
    private static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "redshift_" + name);
    }
}
