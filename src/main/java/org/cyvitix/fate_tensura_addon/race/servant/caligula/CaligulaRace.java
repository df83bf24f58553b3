package org.cyvitix.fate_tensura_addon.race.servant.caligula;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Base for Caligula's ascension chain. Subclasses each override {@link #isMinimumFirstAscension()},
 * {@link #isMinimumSecondAscension()}, {@link #isMinimumThirdAscension()}, and {@link #isMinimumLastAscension()} so
 * the intrinsic skill assembly below can opt-in to each stage's skill. The Noble Phantasm is added at the
 * Last Ascension.
 */
public abstract class CaligulaRace extends ServantRace {

    /**
     * These default to false. A stage subclass overrides every flag up to its own stage (Second
     * returns true for First and Second). Otherwise it would lose earlier stages' skills.
     */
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

    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance raceInstance, LivingEntity entity) {
        // List order is Mad Enhancement first, then the stage skills in ascension order.
        List<TensuraSkill> skills = new ArrayList<>();

        // Always-present intrinsics.
        skills.add(PersonalFateSkill.CALIGULA_MAD_ENHANCEMENT.get());

        // Tiered additions. Each subclass overrides its isMinimum{First,Second,Third,Last}Ascension to opt in.
        if (this.isMinimumFirstAscension()) {
            // First ascension or later.
            skills.add(PersonalFateSkill.IMPERIAL_PRIVILEGE.get());
        }
        if (this.isMinimumSecondAscension()) {
            // Second ascension or later.
            skills.add(PersonalFateSkill.SADISTIC_CONSTITUTION.get());
        }
        if (this.isMinimumThirdAscension()) {
            // Third ascension or later.
            skills.add(PersonalFateSkill.GLORY_OF_THE_PAST_DAYS.get());
        }
        // Only the Last Ascension offers the Noble Phantasm. Earlier stages never list it.
        if (this.isMinimumLastAscension()) {
            skills.add(NoblePhantasmFateSkill.FLUCTICULUS_DIANA.get());
        }

        return skills;
    }
}
