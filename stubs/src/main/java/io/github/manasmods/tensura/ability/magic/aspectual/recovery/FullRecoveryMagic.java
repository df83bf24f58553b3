// Stand-in for Tensura's FullRecoveryMagic: a chanted spell that fully heals and cures its target.
package io.github.manasmods.tensura.ability.magic.aspectual.recovery;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public class FullRecoveryMagic extends Magic {
    private static final double RANGE = 10;

    @Override
    public double getMagiculeCost(LivingEntity entity, ManasSkillInstance instance, int mode) { return 1000; }

    @Override
    public int getDefaultCastTime() { return 60; }

    /** Released after the full chant: the target (or the caster) is healed to full and cured. */
    @Override
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        if (entity.level().isClientSide() || heldTicks < getCastingTime(instance, entity)) return;
        if (EnergyHelper.isOutOfEnergy(entity, instance, mode)) return;
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(entity, RANGE, false);
        LivingEntity patient = target != null ? target : entity;
        patient.setHealth(patient.getMaxHealth());
        for (MobEffectInstance effect : java.util.List.copyOf(patient.getActiveEffects())) {
            if (!effect.getEffect().value().isBeneficial()) patient.removeEffect(effect.getEffect());
        }
        instance.addMasteryPoint(entity);
    }
}
