/*
 * Holds the shared skill logic of the Serenity servant race stages. Each stage subclass sets four
 * ascension flags, and getIntrinsicLearnable builds the learnable list from them. The static stage
 * method turns the flags of a player's current race into a number from 0 to 4, or -1 for any other
 * race. evolveThrowing and evolveDance use that number to replace a mastered skill with its
 * stronger form, and the private checks keep the learnable list in step with those swaps.
 */
package org.cyvitix.fate_tensura_addon.race.servant.serenity;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.registry.skill.ResistanceSkills;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

public abstract class SerenityRace extends ServantRace {
    /**
     * The false defaults describe the base stage; subclasses override these to mark higher stages,
     * and stage() reads the highest flag that is true.
     */
    public boolean isMinimumFirstAscension(){
        return false;
    }
    public boolean isMinimumSecondAscension(){
        return false;
    }
    public boolean isMinimumThirdAscension(){
        return false;
    }
    public boolean isMinimumLastAscension(){
        return false;
    }

    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance instance, LivingEntity player){
        List<TensuraSkill> skills = new ArrayList<>();

        skills.add(PersonalFateSkill.HASSAN_PRESENCE_CONCEALMENT.get());
        skills.add(IntrinsicFateSkill.INDEPENDENT_ACTION.get(FateClassSkillRank.A).get());

        skills.add(ResistanceSkills.POISON_NULLIFICATION.get());

        // Exactly one of the two dagger skills is added: the poisoned blade once the player holds
        // it or a mastered throwing dagger passes the second-ascension gate, else the throwing
        // dagger.
        if (isMinimumFirstAscension()) skills.add(poisonedBlade(player) ? PersonalFateSkill.POISONED_BLADE.get() : PersonalFateSkill.THROWING_DAGGER_C.get());
        if (isMinimumSecondAscension()) skills.add(PersonalFateSkill.SHAPESHIFT.get());
        if (isMinimumThirdAscension()) skills.add(paleDeath(player) ? PersonalFateSkill.DANCE_OF_THE_PALE_DEATH.get() : PersonalFateSkill.DANCE_OF_SILENCE.get());

        if (isMinimumLastAscension()) skills.add(NoblePhantasmFateSkill.ZABANIYA_POISON_BODY.get());

        return skills;
    }

    private boolean poisonedBlade(LivingEntity player){
        SkillStorage learned = SkillAPI.getSkillsFrom(player);
        // The second-ascension gate matches the stage >= 2 check in evolveThrowing; a missing
        // dagger maps to false through orElse.
        return learned.getSkill(PersonalFateSkill.POISONED_BLADE.get()).isPresent()
                || (isMinimumSecondAscension() && learned.getSkill(PersonalFateSkill.THROWING_DAGGER_C.get())
                    .map(i -> i.isMastered(player)).orElse(false));
    }

    private boolean paleDeath(LivingEntity player){
        SkillStorage learned = SkillAPI.getSkillsFrom(player);
        // Same pattern as poisonedBlade, but gated on the last ascension to match the stage >= 4
        // check in evolveDance.
        return learned.getSkill(PersonalFateSkill.DANCE_OF_THE_PALE_DEATH.get()).isPresent()
                || (isMinimumLastAscension() && learned.getSkill(PersonalFateSkill.DANCE_OF_SILENCE.get())
                .map(i -> i.isMastered(player)).orElse(false));
    }

    public static void evolveDance(LivingEntity player){
        if (stage(player) < 4) return;
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        Optional<ManasSkillInstance> dance = skills.getSkill(PersonalFateSkill.DANCE_OF_SILENCE.get());
        if (dance.isEmpty()) return;
        if (!dance.get().isMastered(player)) return;

        // Forgets before learning, so the player ends up holding the pale-death dance in place of
        // the dance of silence.
        skills.forgetSkill(PersonalFateSkill.DANCE_OF_SILENCE.get());
        skills.learnSkill(PersonalFateSkill.DANCE_OF_THE_PALE_DEATH.get());
    }

    /**
     * Flags are checked from highest to lowest, so the first true one decides; for example,
     * ThirdAscensionSerenityRace fails the last-ascension check and returns 3 at the third.
     */
    public static int stage(LivingEntity player){
        // A player without a race gives null, which fails the instanceof check below and yields
        // -1.
        ManasRace race = RaceAPI.getRaceFrom(player).getRace().map(ManasRaceInstance::getRace).orElse(null);
        if (!(race instanceof SerenityRace serenity)) return -1;

        if (serenity.isMinimumLastAscension()) return 4;
        else if (serenity.isMinimumThirdAscension()) return 3;
        else if (serenity.isMinimumSecondAscension()) return 2;
        else if (serenity.isMinimumFirstAscension()) return 1;
        return 0;
    }

    public static boolean isSerenity(LivingEntity player){
        return stage(player) >= 0;
    }

    public static void evolveThrowing(LivingEntity player){
        if (stage(player) < 2) return;
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        Optional<ManasSkillInstance> dagger = skills.getSkill(PersonalFateSkill.THROWING_DAGGER_C.get());
        if (dagger.isEmpty()) return;
        if (!dagger.get().isMastered(player)) return;

        skills.forgetSkill(PersonalFateSkill.THROWING_DAGGER_C.get());
        skills.learnSkill(PersonalFateSkill.POISONED_BLADE.get());
    }
}
