/*
 * One class builds three time effects. dilated() makes a harmful slow of movement and attack
 * speed. The boolean constructor makes either a beneficial acceleration or a neutral stagnation.
 * id() adds no prefix, so each caller spells out the full path itself.
 */
package org.cyvitix.fate_tensura_addon.effect;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class TimeAlterEffect extends MobEffect {

    /**
     * Reachable only from dilated() inside this class.
     */
    private TimeAlterEffect(MobEffectCategory category, int color) {
        super(category, color);
    }

    public static TimeAlterEffect dilated() {
        TimeAlterEffect e = new TimeAlterEffect(MobEffectCategory.HARMFUL, 0x5A6C9A);
        // -0.5 on the total halves movement speed; -0.6 on the next line leaves 40% of the attack
        // speed, for example 4.0 becomes 1.6.
        e.addAttributeModifier(Attributes.MOVEMENT_SPEED, id("time_dilated_speed"), -0.5, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        e.addAttributeModifier(Attributes.ATTACK_SPEED, id("time_dilated_attack_speed"), -0.6, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        return e;
    }

    /**
     * true gives the beneficial gold-coloured acceleration and false gives the neutral stagnation.
     */
    public TimeAlterEffect(boolean accelerate) {
        super(accelerate ? MobEffectCategory.BENEFICIAL : MobEffectCategory.NEUTRAL,
                accelerate ? 0xC8A046 : 0x405070);
        // The prefix is chosen once and reused for every id below, for example time_accel_speed.
        String p = accelerate ? "time_accel_" : "time_stagnate_";
        if (accelerate) {
            // +0.6 on the total multiplies speed by 1.6, so an attack speed of 4.0 becomes 6.4;
            // both dodge chances below get a flat +15.
            addAttributeModifier(Attributes.MOVEMENT_SPEED,      id(p + "speed"),        0.6, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            addAttributeModifier(Attributes.ATTACK_SPEED,        id(p + "attack_speed"), 0.6, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            addAttributeModifier(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE,      id(p + "melee_dodge"),      15.0, AttributeModifier.Operation.ADD_VALUE);
            addAttributeModifier(TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE, id(p + "projectile_dodge"), 15.0, AttributeModifier.Operation.ADD_VALUE);
        } else {
            // Stagnation only slows movement to 60% and leaves attack speed and dodge untouched.
            addAttributeModifier(Attributes.MOVEMENT_SPEED, id(p + "speed"), -0.4, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        }
    }

    /**
     * Uses the path exactly as passed, with no prefix.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", path);
    }
}
