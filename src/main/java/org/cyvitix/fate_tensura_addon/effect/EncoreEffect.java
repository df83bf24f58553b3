/*
 * Beneficial buff made only of fixed attribute modifiers, with no per-tick behaviour. It raises
 * attack damage, attack speed, movement speed, armor, toughness, max health and knockback
 * resistance, and each id is prefixed with "encore_".
 */
package org.cyvitix.fate_tensura_addon.effect;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class EncoreEffect extends MobEffect {

    public EncoreEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFFE9A8);

        addAttributeModifier(
                Attributes.ATTACK_DAMAGE,
                id("attack_damage_flat"),
                8.0,
                AttributeModifier.Operation.ADD_VALUE
        );
        addAttributeModifier(
                Attributes.ATTACK_DAMAGE,
                id("attack_damage"),
                1.0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
        );
        // Goes through add(), so this is +20% of the base value: a base attack speed of 4.0 gains
        // 0.8.
        add("attack_speed", Attributes.ATTACK_SPEED, 0.2);
        add("movement_speed", Attributes.MOVEMENT_SPEED, 0.2);
        // Flat +16 armor, which is added before any multipliers.
        addAttributeModifier(
                Attributes.ARMOR,
                id("armor"),
                16.0,
                AttributeModifier.Operation.ADD_VALUE
        );
        // Flat +8 armor toughness.
        addAttributeModifier(
                Attributes.ARMOR_TOUGHNESS,
                id("armor_toughness"),
                8.0,
                AttributeModifier.Operation.ADD_VALUE
        );
        // +20% of base max health: a base of 20 gains 4.
        add("max_health", Attributes.MAX_HEALTH, 0.2);
        // Flat +0.3 knockback resistance on the attribute's 0-to-1 scale.
        addAttributeModifier(
                Attributes.KNOCKBACK_RESISTANCE,
                id("knockback_resistance"),
                0.3,
                AttributeModifier.Operation.ADD_VALUE
        );
    }

    /**
     * ADD_MULTIPLIED_BASE scales only the base value, so the bonus does not compound with other
     * multipliers.
     */
    private void add(String path, Holder<Attribute> attribute, double amount) {
        addAttributeModifier(attribute, id(path), amount, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
    }

    /**
     * Builds ids such as encore_armor; the prefix keeps these ids apart from other effects'
     * modifiers on the same attributes.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "encore_" + path);
    }
}
