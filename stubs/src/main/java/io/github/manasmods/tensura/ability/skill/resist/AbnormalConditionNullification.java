// Stand-in for Tensura's AbnormalConditionNullification: harmful effects do not take hold of the holder.
package io.github.manasmods.tensura.ability.skill.resist;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public class AbnormalConditionNullification extends ResistSkill {
    public AbnormalConditionNullification() {
        super(source -> false, true);
    }

    @Override
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, @Nullable Entity source,
                                 Changeable<MobEffectInstance> effect) {
        MobEffectInstance incoming = effect.get();
        return incoming == null || incoming.getEffect().value().isBeneficial();
    }
}
