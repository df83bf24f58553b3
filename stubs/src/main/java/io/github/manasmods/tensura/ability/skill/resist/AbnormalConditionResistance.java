// Stand-in for Tensura's AbnormalConditionResistance: harmful effects last half as long on the holder.
package io.github.manasmods.tensura.ability.skill.resist;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public class AbnormalConditionResistance extends ResistSkill {
    public AbnormalConditionResistance() {
        super(source -> false, false);
    }

    @Override
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, @Nullable Entity source,
                                 Changeable<MobEffectInstance> effect) {
        MobEffectInstance incoming = effect.get();
        if (incoming != null && !incoming.getEffect().value().isBeneficial() && !incoming.isInfiniteDuration()) {
            effect.set(new MobEffectInstance(incoming.getEffect(), incoming.getDuration() / 2, incoming.getAmplifier(),
                    incoming.isAmbient(), incoming.isVisible(), incoming.showIcon()));
        }
        return true;
    }
}
