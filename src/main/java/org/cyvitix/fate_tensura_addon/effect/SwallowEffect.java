/*
 * Beneficial agility effect: flat +10 to both Tensura auto-dodge chances, +20% movement speed, a
 * small jump boost and extra safe fall distance.
 */
package org.cyvitix.fate_tensura_addon.effect;

import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class SwallowEffect extends MobEffect {

    public SwallowEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x9FD8FF);
        addAttributeModifier(TensuraAttributes.AUTO_MELEE_DODGE_CHANCE, id("melee_dodge"), 10.0, AttributeModifier.Operation.ADD_VALUE);
        addAttributeModifier(TensuraAttributes.AUTO_PROJECTILE_DODGE_CHANCE, id("projectile_dodge"), 10.0, AttributeModifier.Operation.ADD_VALUE);
        // An ADD_MULTIPLIED_TOTAL of 0.20 scales the final speed by 1.2.
        addAttributeModifier(Attributes.MOVEMENT_SPEED, id("speed"), 0.20, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // Flat +0.12 jump strength, so a player's base 0.42 becomes 0.54.
        addAttributeModifier(Attributes.JUMP_STRENGTH, id("jump"), 0.12, AttributeModifier.Operation.ADD_VALUE);
        // Flat +2 blocks of safe fall, so the usual 3 becomes 5 before fall damage starts.
        addAttributeModifier(Attributes.SAFE_FALL_DISTANCE, id("safe_fall"), 2.0, AttributeModifier.Operation.ADD_VALUE);
    }

    /**
     * Ids come out as swallow_speed and so on.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "swallow_" + path);
    }
}
