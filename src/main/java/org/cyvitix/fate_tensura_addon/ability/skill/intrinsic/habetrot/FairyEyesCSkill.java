package org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.habetrot;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.altriacaster.FairyEyesSkill;
import org.cyvitix.fate_tensura_addon.magus.MysticEyes;

/**
 * C-grade Fairy Eyes — a weaker form of Fairy Eyes: illusion effects are resisted
 * with a 50% chance, or 75% once mastered. Mind control is never resisted.
 */
public class FairyEyesCSkill extends FairyEyesSkill {
    public FairyEyesCSkill() {
        super("fairy_eyes_c");
    }

    /**
     * Returning true lets the incoming effect apply and returning false blocks it. Null effects
     * and suppressed eyes always let it through.
     */
    @Override
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity target, Entity source, Changeable<MobEffectInstance> effect) {
        MobEffectInstance incoming = effect.get();
        if (incoming == null || MysticEyes.suppressed(target)) return true;
        // mind control always goes through
        if (incoming.getEffect().equals(TensuraMobEffects.getReference(TensuraMobEffects.MIND_CONTROL))) return true;
        if (!illusion(incoming)) return true;

        float chance = instance.isMastered(target) ? 0.75F : 0.5F;
        // nextFloat() lies in [0, 1), so the effect is blocked when the roll is below chance. That
        // is 50% of the time, or 75% once mastered.
        return target.getRandom().nextFloat() >= chance;
    }
}
