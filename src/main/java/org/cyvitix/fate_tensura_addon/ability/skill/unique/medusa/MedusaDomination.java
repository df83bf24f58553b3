package org.cyvitix.fate_tensura_addon.ability.skill.unique.medusa;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.effect.template.TensuraMobEffect;
import io.github.manasmods.tensura.effect.template.TensuraMobEffectInstance;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.SubordinateHelper;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Shared logic for Medusa dominating a target: Tensura's Mind Control effect
 * is applied, and on success Medusa becomes the target's temporary owner.
 */
public final class MedusaDomination {
    private MedusaDomination() {}

    public static Holder<MobEffect> mindControl() {
        return TensuraMobEffects.getReference(TensuraMobEffects.MIND_CONTROL);
    }

    /**
     * @param ticks duration for the control
     * @param skill the dominating skill (credit + source bond)
     * @return false if the Mind Control effect did not take
     */
    public static boolean dominate(LivingEntity medusa, LivingEntity target, int ticks, ManasSkill skill) {
        return dominate(medusa, target, ticks, skill, false);
    }

    /**
     * @param absolute force the effect on, with Medusa and the skill set as its
     *                 source, instead of going through the regular effect checks
     */
    public static boolean dominate(LivingEntity medusa, LivingEntity target, int ticks,
                                   ManasSkill skill, boolean absolute) {
        // Amplifier 0, not ambient, no particles, with the icon shown.
        MobEffectInstance control = new MobEffectInstance(mindControl(), ticks, 0, false, false, true);
        if (absolute) {
            // This relies on every MobEffectInstance also being a TensuraMobEffectInstance. The
            // source must be set before forceAddEffect so that the stored effect carries it.
            var instance = (TensuraMobEffectInstance) control;
            instance.tensura$setSource(medusa.getUUID());
            instance.tensura$setSourceAbility(skill, 0);
            target.forceAddEffect(control, medusa);
        } else {
            TensuraMobEffect.addEffect(target, control, medusa, skill);
        }
        // Success is read back from the target: the effect must be present and must be hers. A
        // refused application returns false before any ownership change.
        MobEffectInstance applied = target.getEffect(mindControl());
        if (applied == null || !medusa.getUUID().equals(((TensuraMobEffectInstance) applied).tensura$getSource())) return false;
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        // The temporary owner is stored as Medusa's UUID.
        existence.setTemporaryOwner(medusa.getUUID());
        //Drop the mob's current target so it stops fighting.
        if (target instanceof Mob mob) {
            SubordinateHelper.removeTarget(mob);
        }
        // Marked dirty once, after the owner and target changes, so that both are saved together.
        existence.markDirty();
        return true;
    }

    /** Ends the domination by removing the Mind Control effect. */
    public static void free(LivingEntity target) {
        target.removeEffect(mindControl());
    }
}
