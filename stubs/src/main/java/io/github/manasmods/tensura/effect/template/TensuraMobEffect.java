// Stand-in for Tensura's TensuraMobEffect: a Tensura status effect, and applying effects on behalf of a skill.
package io.github.manasmods.tensura.effect.template;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public class TensuraMobEffect extends MobEffect {
    public TensuraMobEffect(MobEffectCategory category, int color) {
        super(category, color);
    }

    /** Records the applier and skill on the instance, then adds it; false when the target refuses it. */
    public static boolean addEffect(LivingEntity target, MobEffectInstance effect, @Nullable LivingEntity source, ManasSkill skill) {
        TensuraMobEffectInstance tensura = (TensuraMobEffectInstance) effect;
        if (source != null) tensura.tensura$setSource(source.getUUID());
        tensura.tensura$setSourceAbility(skill, 0);
        return target.addEffect(effect, source);
    }
}
