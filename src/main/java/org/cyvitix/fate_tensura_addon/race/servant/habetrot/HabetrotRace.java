package org.cyvitix.fate_tensura_addon.race.servant.habetrot;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Shared base for the Habetrot stages. The flags are cumulative, so earlier skills stay granted.
 */
public abstract class HabetrotRace extends ServantRace {
    public boolean isMinimumFirstAscension() {
        return false;
    }
    public boolean isMinimumSecondAscension() {
        return false;
    }
    public boolean isMinimumThirdAscension() {
        return false;
    }
    public boolean isMinimumLastAscension() {
        return false;
    }

    /**
     * Three skills at every stage, then one per ascension, with two at the last. The list sizes are
     * Base 3, first 4, second 5, third 6, last 8.
     */
    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        List<TensuraSkill> skills = new ArrayList<>();
        skills.add(PersonalFateSkill.HABETROT_RIDING.get());
        skills.add(PersonalFateSkill.HABETROT_ITEM_CONSTRUCTION.get());
        skills.add(PersonalFateSkill.FAIRY_EYES_C.get());
        if (isMinimumFirstAscension()) {
            skills.add(PersonalFateSkill.LUCKY_SPINNING.get());
        }
        if (isMinimumSecondAscension()) {
            skills.add(PersonalFateSkill.QUICK_SPINNING.get());
        }
        if (isMinimumThirdAscension()) {
            skills.add(PersonalFateSkill.FAIRY_KNIGHT_B.get());
        }
        // Both last-ascension skills share this one check.
        if (isMinimumLastAscension()) {
            skills.add(PersonalFateSkill.GUARDIAN_OF_THE_BRIDE.get());
            skills.add(NoblePhantasmFateSkill.WHEEL_OF_TIME.get());
        }
        return skills;
    }
}
