package org.cyvitix.fate_tensura_addon.race.servant.daikokuten;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Shared base for the Daikokuten stages. The flags are cumulative, so earlier skills stay granted.
 * Being a Daikokuten (any stage) gives the small body, night vision and the burrow respawn of
 * DaikokutenEvents.
 */
public abstract class DaikokutenRace extends ServantRace {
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
     * Her three burrow skills at every stage, then the mice, the service and the prayer, with both
     * Noble Phantasms at the last. Servitude, which earns Virtue, comes before the prayer and the
     * mallet that spend it. The list sizes are Base 3, first 5, second 7, third 8, last 10.
     */
    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        List<TensuraSkill> skills = new ArrayList<>();
        skills.add(PersonalFateSkill.DAIKOKUTEN_ITEM_CONSTRUCTION.get());
        skills.add(PersonalFateSkill.DAIKOKUTEN_TERRITORY_CREATION.get());
        skills.add(PersonalFateSkill.DAIKOKUTEN_DIVINITY.get());
        if (isMinimumFirstAscension()) {
            skills.add(PersonalFateSkill.KINGDOM_OF_MICE.get());
            skills.add(PersonalFateSkill.PROPAGATION.get());
        }
        if (isMinimumSecondAscension()) {
            skills.add(PersonalFateSkill.MERITORIOUS_SERVICE.get());
            skills.add(PersonalFateSkill.SERVITUDE.get());
        }
        if (isMinimumThirdAscension()) {
            skills.add(PersonalFateSkill.TO_BENEFIT_ALL_SENTIENT_BEINGS.get());
        }
        // The mallet primes Nezumi Jodo, so both come together.
        if (isMinimumLastAscension()) {
            skills.add(NoblePhantasmFateSkill.NEZUMI_JODO.get());
            skills.add(NoblePhantasmFateSkill.MALLET_OF_GOOD_FORTUNE.get());
        }
        return skills;
    }

    /**
     * Returns 0 to 4 for a Daikokuten stage and -1 for anything else, including an entity with no
     * race. Checks run highest first because higher stages are also true for lower flags.
     */
    public static int stage(LivingEntity livingEntity) {
        if (RaceAPI.getRaceFrom(livingEntity).getRace().map(ManasRaceInstance::getRace).orElse(null)
                instanceof DaikokutenRace race) {
            if (race.isMinimumLastAscension())
                return 4;
            if (race.isMinimumThirdAscension())
                return 3;
            if (race.isMinimumSecondAscension())
                return 2;
            if (race.isMinimumFirstAscension())
                return 1;
            return 0;
        }
        return -1;
    }

    /**
     * True for every Daikokuten stage, including Base at stage 0.
     */
    public static boolean isDaikokuten(LivingEntity livingEntity) {
        return stage(livingEntity) >= 0;
    }
}
