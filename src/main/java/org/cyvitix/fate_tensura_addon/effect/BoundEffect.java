/*
 * Harmful effect that pins an entity in place. Attribute modifiers zero its walking, flying and
 * jumping and slow its attacks, and a per-tick hook also wipes any momentum those attributes don't
 * cover and halts mob pathing.
 */
package org.cyvitix.fate_tensura_addon.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class BoundEffect extends MobEffect {

    public BoundEffect() {
        super(MobEffectCategory.HARMFUL, 0xB040F0);

        // An ADD_MULTIPLIED_TOTAL of -1.0 multiplies the final value by (1 - 1.0) = 0, so this
        // attribute and the next two end at zero.
        addAttributeModifier(
                Attributes.MOVEMENT_SPEED,
                id("speed"),
                -1.0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
        );
        addAttributeModifier(
                Attributes.FLYING_SPEED,
                id("flying"),
                -1.0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
        );
        addAttributeModifier(
                Attributes.JUMP_STRENGTH,
                id("jump"),
                -1.0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
        );
        // -0.9 leaves 10% of the attack speed, for example 4.0 becomes 0.4.
        addAttributeModifier(
                Attributes.ATTACK_SPEED,
                id("attack_speed"),
                -0.9,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
        );
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Runs on every tick, because velocity gained between ticks has to be cleared again each
        // time.
        return true;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        Vec3 currentMovement = entity.getDeltaMovement();
        // Horizontal motion is dropped and only downward y is kept: a fall at -0.3 continues,
        // while an upward 0.4 becomes 0.
        entity.setDeltaMovement(0.0, Math.min(currentMovement.y, 0.0), 0.0);
        entity.setSprinting(false);
        entity.setJumping(false);
        if (entity instanceof Mob mob) {
            // Without this, a mob would keep re-applying movement toward its current path target.
            mob.getNavigation().stop();
        }
        return true;
    }

    /**
     * Each id is "bound_" plus the path, for example bound_speed, so every modifier here has its
     * own key.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "bound_" + path);
    }
}
