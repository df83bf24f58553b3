/*
 * Harmful effect that, on the server only, deals magic damage once every 20 ticks; the amount
 * grows with a stack count read from the entity's persistent data and with the effect's amplifier.
 */
package org.cyvitix.fate_tensura_addon.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class BleedEffect extends MobEffect {
    private static final float BASE_DAMAGE      = 1.0F;
    private static final float STACK_DAMAGE     = 0.5F;
    private static final float AMPLIFIER_DAMAGE = 2.0F;

    public BleedEffect() {
        super(MobEffectCategory.HARMFUL, 0xAA0000);
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        if (!entity.level().isClientSide) {
            int stacks = entity.getPersistentData().getInt("fate_bleed_stacks");
            // Example: 2 stored stacks at amplifier 1 give 1.0 + 2 * 0.5 + 1 * 2.0 = 4.0 damage;
            // when the key is absent, getInt yields 0 stacks.
            float damage = BASE_DAMAGE + stacks * STACK_DAMAGE + amplifier * AMPLIFIER_DAMAGE;
            entity.hurt(entity.damageSources().magic(), damage);
        }
        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int tick, int amplifier) {
        // Passes only when the tick value is a multiple of 20.
        return tick % 20 == 0;
    }

    @Override
    public boolean isInstantenous() { return false; }
}
