// Stand-in for Tensura's FatalPoisonEffect: poison that keeps hurting, and can kill.
package io.github.manasmods.tensura.effect;

import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.effect.template.TensuraMobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class FatalPoisonEffect extends TensuraMobEffect {
    public FatalPoisonEffect(MobEffectCategory category, int color) {
        super(category, color);
    }

    /** Once a second, 2 health per level of the effect. */
    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return duration % 20 == 0;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        entity.hurt(TensuraDamageTypes.getDamageSource(entity.level(), TensuraDamageTypes.FATAL_POISON), 2.0F * (amplifier + 1));
        return true;
    }
}
