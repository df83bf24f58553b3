// Stand-in for Tensura's ChefSkill: a cook's power over what is taken in, purging the holder's poisons and ills.
package io.github.manasmods.tensura.ability.skill.unique;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.EnergyHelper;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public class ChefSkill extends Skill {
    private static final double MAGICULE = 100;

    public ChefSkill() {
        super(SkillType.UNIQUE);
    }

    /** Removes the holder's harmful effects. */
    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide() || instance.onCoolDown(mode) || EnergyHelper.isOutOfEnergy(entity, 0, MAGICULE)) return;
        for (MobEffectInstance effect : java.util.List.copyOf(entity.getActiveEffects())) {
            if (!effect.getEffect().value().isBeneficial()) entity.removeEffect(effect.getEffect());
        }
        instance.setCoolDown(10, mode);
        instance.addMasteryPoint(entity);
    }
}
