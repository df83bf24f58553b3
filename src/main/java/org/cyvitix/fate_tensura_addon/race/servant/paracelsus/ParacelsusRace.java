package org.cyvitix.fate_tensura_addon.race.servant.paracelsus;

import io.github.manasmods.manascore.race.api.ManasRace;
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
 * Ascension levels are cumulative flags. A subclass at a given level must also return true for
 * every lower level, because stage() and getIntrinsicLearnable read each flag on its own.
 */
public abstract class ParacelsusRace extends ServantRace {

    /**
     * Return true if this represents a race that has at least the first ascension.
     */
    public boolean isMinimumFirstAscension() {
        return false;
    }

    /**
     * Return true if this represents a race that has at least the second ascension.
     */
    public boolean isMinimumSecondAscension() {
        return false;
    }

    /**
     * Return true if this represents a race that has at least the third ascension.
     */
    public boolean isMinimumThirdAscension() {
        return false;
    }

    /**
     * Return true if this represents a race that has the last ascension.
     */
    public boolean isMinimumLastAscension() {
        return false;
    }

    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance race, LivingEntity entity) {
        // A new list is built on each call. The two personal skills are always present, and each
        // true flag appends one more, so a third-ascension race yields five skills.
        List<TensuraSkill> skills = new ArrayList<>();

        skills.add(PersonalFateSkill.PARACELSUS_TERRITORY_CREATION.get());
        skills.add(PersonalFateSkill.PARACELSUS_ITEM_CONSTRUCTION.get());

        // Only available once ascended
        if (this.isMinimumFirstAscension()) {
            skills.add(PersonalFateSkill.HIGH_SPEED_INCANTATION.get());
        }

        if (this.isMinimumSecondAscension()) {
            skills.add(PersonalFateSkill.ELEMENTAL.get());
        }

        if (this.isMinimumThirdAscension()) {
            skills.add(PersonalFateSkill.PHILOSOPHERS_STONE.get());
        }

        if (this.isMinimumLastAscension()) {
            skills.add(NoblePhantasmFateSkill.SWORD_OF_PARACELSUS.get());
        }

        return skills;
    }

    /**
     *
     * @param target The entity.
     * @return 0 for minimum, 1 for first, 2 for second, 3 for third, and 4 for last ascension, or -1 if they're not a ParacelsusRace.
     */
    public static int stage(LivingEntity target) {
        // An entity with no race, or whose instance has no race, maps to null. That fails the
        // instanceof check and gives -1.
        ManasRace race = RaceAPI.getRaceFrom(target).getRace().map(ManasRaceInstance::getRace).orElse(null);
        if (race instanceof ParacelsusRace paracelsusRace) {
            // Checked from highest to lowest, so a race that sets several flags reports its top
            // level.
            if (paracelsusRace.isMinimumLastAscension()) return 4;
            if (paracelsusRace.isMinimumThirdAscension()) return 3;
            if (paracelsusRace.isMinimumSecondAscension()) return 2;
            if (paracelsusRace.isMinimumFirstAscension()) return 1;
            return 0;
        }
        return -1;
    }

    public static boolean isParacelsus(LivingEntity target) {
        // True for every Paracelsus stage including 0; only the -1 of a non-Paracelsus race fails.
        return stage(target) >= 0;
    }
}
