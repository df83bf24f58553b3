/*
 * Harmful effect that slows an entity and shortens how far it notices targets. Every 10 ticks, an
 * affected mob also has a 60% chance to drop its target and stop navigating.
 */
package org.cyvitix.fate_tensura_addon.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class DazzledEffect extends MobEffect {

    public DazzledEffect() {
        super(MobEffectCategory.HARMFUL, 0xFFF6D0);

        // -0.3 on the total leaves 70% of the movement speed.
        addAttributeModifier(
                Attributes.MOVEMENT_SPEED,
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "dazzled_speed"),
                -0.3,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
        );
        // -0.8 leaves 20% of the follow range, for example 16 blocks becomes 3.2.
        addAttributeModifier(
                Attributes.FOLLOW_RANGE,
                ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "dazzled_follow"),
                -0.8,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
        );
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Passes on durations that are multiples of 10, which is when the target-drop roll
        // happens.
        return duration % 10 == 0;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        // Entities that are not Mob have no target or navigation, so for them the effect only
        // applies the attribute modifiers.
        if (entity instanceof Mob mob && mob.getRandom().nextFloat() < 0.6F) {
            mob.setTarget(null);
            mob.getNavigation().stop();
        }
        return true;
    }
}
