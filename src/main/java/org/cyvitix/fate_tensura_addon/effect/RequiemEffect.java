/*
 * Harmful effect that lowers armor, armor toughness and attack damage by 10% each through
 * ADD_MULTIPLIED_TOTAL modifiers; it has no per-tick behaviour.
 */
package org.cyvitix.fate_tensura_addon.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class RequiemEffect extends MobEffect {

    public RequiemEffect() {
        super(MobEffectCategory.HARMFUL, 0x2B1A3A);

        // -0.10 on the total multiplies the final value by 0.9, for example 20 armor becomes 18.
        addAttributeModifier(
                Attributes.ARMOR,
                id("armor"),
                -0.10,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
        );
        addAttributeModifier(
                Attributes.ARMOR_TOUGHNESS,
                id("armor_toughness"),
                -0.10,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
        );
        addAttributeModifier(
                Attributes.ATTACK_DAMAGE,
                id("attack_damage"),
                -0.10,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
        );
    }

    /**
     * Ids come out as requiem_armor and so on, one per attribute touched here.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "requiem_" + path);
    }
}
