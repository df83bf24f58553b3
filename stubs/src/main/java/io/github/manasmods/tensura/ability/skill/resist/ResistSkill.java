// Stand-in for Tensura's ResistSkill: resistance to one kind of harm (a nullification blocks it outright).
package io.github.manasmods.tensura.ability.skill.resist;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.damage.TensuraDamageSource;
import java.util.function.Predicate;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

/**
 * A nullification cancels damage of its kind unless the hit bypasses two resistance steps; a
 * resistance only marks the hit as resisted (the host halves it), unless it bypasses one step.
 */
public class ResistSkill extends Skill {
    private final Predicate<DamageSource> kind;
    private final boolean nullification;

    public ResistSkill(Predicate<DamageSource> kind, boolean nullification) {
        super(SkillType.RESISTANCE);
        this.kind = kind;
        this.nullification = nullification;
    }

    public boolean isDamageResisted(LivingEntity entity, DamageSource source, ManasSkillInstance instance) {
        if (!kind.test(source)) return false;
        float bypass = ((TensuraDamageSource) source).tensura$getResistanceBypassLevel();
        return bypass < (nullification ? 2 : 1);
    }

    @Override
    public boolean onBeingDamaged(ManasSkillInstance instance, LivingEntity entity, DamageSource source, float amount) {
        return !(nullification && isDamageResisted(entity, source, instance));
    }

    /** Plain resistances let every effect through; the abnormal-condition ones decide per effect. */
    @Override
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, @Nullable Entity source,
                                 Changeable<MobEffectInstance> effect) {
        return true;
    }
}
