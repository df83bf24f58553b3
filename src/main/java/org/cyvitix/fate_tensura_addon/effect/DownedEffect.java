package org.cyvitix.fate_tensura_addon.effect;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.EffectCure;

/**
 * Downed: a body taken alive lies where it fell. It cannot walk, jump or fly, so it goes only
 * where it is carried; the rest of the state (one HP, no harm, no blows) is kept by TakeAlive.
 */
public class DownedEffect extends MobEffect {

    public DownedEffect() {
        super(MobEffectCategory.HARMFUL, 0x5C1010);

        // A total multiplier of -1.0 scales the final value by zero.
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
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Every tick, so no movement builds up between ticks.
        return true;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        // A carried body moves with its carrier; only a body lying on its own is pinned.
        if (entity.isPassenger()) return true;
        Vec3 motion = entity.getDeltaMovement();
        // Downward speed is kept, so a downed body still falls.
        entity.setDeltaMovement(0.0, Math.min(motion.y, 0.0), 0.0);
        entity.setSprinting(false);
        entity.setJumping(false);
        if (entity instanceof Mob mob) {
            mob.getNavigation().stop();
        }
        return true;
    }

    // No cures: the body gets up only when the effect runs out.
    @Override
    public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance effect) {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "downed_" + path);
    }
}
