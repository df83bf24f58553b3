/*
 * Shared base for the Hassan races: each subclass declares its stage through four boolean flags
 * that default to false and are set cumulatively. The flags decide which skills can be learned.
 * Static helpers turn the entity's current race into a stage number from -1 to 4, which drives the
 * Hassan and arm checks and the swap from throwing dagger to throwing retrieval.
 */
package org.cyvitix.fate_tensura_addon.race.servant.hassan;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

public abstract class HassanRace extends ServantRace {

    /**
     * stage() reads the highest flag that is true, so a subclass sets every flag up to its own
     * stage.
     */
    public boolean isMinimumFirstAscension() { return false; }

    public boolean isMinimumSecondAscension() { return false; }

    public boolean isMinimumThirdAscension() { return false; }

    public boolean isMinimumLastAscension() { return false; }

    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance raceInstance, LivingEntity entity) {
        List<TensuraSkill> skills = new ArrayList<>();
        // Presence concealment is offered at every stage.
        skills.add(PersonalFateSkill.HASSAN_PRESENCE_CONCEALMENT.get());

        var learned = SkillAPI.getSkillsFrom(entity);
        // Retrieval replaces the dagger once retrieval is learned or the dagger is mastered, the
        // same end state that evolveThrowing produces.
        boolean retrieval = learned.getSkill(PersonalFateSkill.THROWING_RETRIEVAL.get()).isPresent()
                || learned.getSkill(PersonalFateSkill.THROWING_DAGGER.get())
                .map(inst -> inst.isMastered(entity)).orElse(false);
        skills.add(retrieval ? PersonalFateSkill.THROWING_RETRIEVAL.get() : PersonalFateSkill.THROWING_DAGGER.get());

        // The second ascension flag adds no skill to this list; it only raises the value returned
        // by stage().
        if (isMinimumFirstAscension()) skills.add(ResistanceSkills.WIND_ATTACK_NULLIFICATION.get());
        if (isMinimumThirdAscension()) skills.add(PersonalFateSkill.SELF_MODIFICATION.get());
        if (isMinimumLastAscension()) skills.add(NoblePhantasmFateSkill.ZABANIYA.get());
        return skills;
    }

    public static int stage(LivingEntity entity) {
        // Flags are checked from highest down, so SecondAscensionHassanRace, with first and second
        // set, gives 2. A result of -1 means the entity has no race or a non-Hassan race.
        ManasRace race = RaceAPI.getRaceFrom(entity).getRace()
                .map(ManasRaceInstance::getRace).orElse(null);
        if (!(race instanceof HassanRace hassan)) return -1;
        if (hassan.isMinimumLastAscension()) return 4;
        if (hassan.isMinimumThirdAscension()) return 3;
        if (hassan.isMinimumSecondAscension()) return 2;
        if (hassan.isMinimumFirstAscension()) return 1;
        return 0;
    }

    public static boolean isHassan(LivingEntity entity) {
        return stage(entity) >= 0;
    }

    public static boolean armBound(LivingEntity entity) {
        int stage = stage(entity);
        // True for stages 0 to 3; false at the last ascension and for non-Hassan entities.
        return stage >= 0 && stage < 4;
    }

    public static void evolveThrowing(LivingEntity entity) {
        if (!isHassan(entity)) return;
        var skills = SkillAPI.getSkillsFrom(entity);
        // Does nothing unless the dagger is learned. There is no mastery check here, so any held
        // dagger is swapped for retrieval.
        if (skills.getSkill(PersonalFateSkill.THROWING_DAGGER.get()).isEmpty()) return;
        skills.forgetSkill(PersonalFateSkill.THROWING_DAGGER.get());
        skills.learnSkill(PersonalFateSkill.THROWING_RETRIEVAL.get());
    }
}
