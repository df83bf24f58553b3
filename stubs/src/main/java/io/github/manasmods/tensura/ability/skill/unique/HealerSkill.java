// Stand-in for Tensura's HealerSkill: heals and cures what the holder looks at (or itself).
package io.github.manasmods.tensura.ability.skill.unique;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public class HealerSkill extends Skill {
    private static final double RANGE = 10;
    private static final double MAGICULE = 200;

    public HealerSkill() {
        super(SkillType.UNIQUE);
    }

    /** Restores a quarter of the patient's health and removes its harmful effects. */
    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide() || instance.onCoolDown(mode)) return;
        LivingEntity target = ObjectSelectionHelper.getTargetingEntity(entity, RANGE, false);
        LivingEntity patient = target != null ? target : entity;
        if (EnergyHelper.isOutOfEnergy(entity, 0, MAGICULE)) return;
        patient.heal(patient.getMaxHealth() / 4);
        for (MobEffectInstance effect : java.util.List.copyOf(patient.getActiveEffects())) {
            if (!effect.getEffect().value().isBeneficial()) patient.removeEffect(effect.getEffect());
        }
        instance.setCoolDown(5, mode);
        instance.addMasteryPoint(entity);
    }
}
