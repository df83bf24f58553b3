package org.cyvitix.fate_tensura_addon.event;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.EntityEvents;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.vladiii.MadEnhancementSkill;
import org.cyvitix.fate_tensura_addon.trait.FateTrait;
import org.cyvitix.fate_tensura_addon.trait.FateTraits;

/**
 * Mad Enhancement's magicule gain: whenever a holder of {@link MadEnhancementSkill} deals damage to
 * a target with the Living trait, the attacker gains magicules equal to the damage dealt.
 */
public class MadEnhancementBloodGainHandler {
    private MadEnhancementBloodGainHandler() {
    }

    public static void init() {
        EntityEvents.LIVING_DAMAGE.register((EntityEvents.LivingDamageEvent) (target, source, amount) -> {
            // Zero or negative damage grants nothing.
            if (amount.get() <= 0.0F) return EventResult.pass();
            final Entity sourceEntity = source.getEntity();
            // Only damage with a living responsible entity counts. Sources with no entity pass
            // unchanged.
            if (!(sourceEntity instanceof LivingEntity attacker)) return EventResult.pass();
            // Only targets with the Living trait grant magicules.
            if (!FateTraits.has(target, FateTrait.LIVING)) return EventResult.pass();
            // Any learned skill that is an instance of MadEnhancementSkill qualifies.
            final boolean hasMadEnhancement = SkillAPI.getSkillsFrom(attacker).getLearnedSkills().stream()
                    .map(ManasSkillInstance::getSkill)
                    .anyMatch(skill -> skill instanceof MadEnhancementSkill);
            if (!hasMadEnhancement) return EventResult.pass();

            // The gain is 1:1 with the damage amount as it stands when this listener runs. For
            // example, 6 damage gives 6 magicules. The damage itself is never changed.
            EnergyHelper.gainMagicule(attacker, amount.get(), EnergyHelper.GainType.NORMAL);
            return EventResult.pass();
        });
    }
}
