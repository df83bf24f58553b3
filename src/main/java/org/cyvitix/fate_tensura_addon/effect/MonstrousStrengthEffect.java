/*
 * Beneficial effect that adds a flat 35 attack damage while active. A constructor flag picks one
 * of two colours and modifier ids, so one class serves two variants.
 */
package org.cyvitix.fate_tensura_addon.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MonstrousStrengthEffect extends MobEffect {

    /**
     * Public constant, and the only value used as the bonus.
     */
    public static final double ATTACK_BONUS = 35.0;

    public MonstrousStrengthEffect(boolean lamia) {
        super(MobEffectCategory.BENEFICIAL, lamia ? 0x5E8C3A : 0x8A3A2E);
        // With lamia true the id path is lamia_form_attack, otherwise monstrous_strength_attack;
        // the bonus amount is the same in both cases.
        String path = lamia ? "lamia_form_attack" : "monstrous_strength_attack";
        addAttributeModifier(
                Attributes.ATTACK_DAMAGE,
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", path),
                ATTACK_BONUS,
                AttributeModifier.Operation.ADD_VALUE
        );
    }
}
