package org.cyvitix.fate_tensura_addon.race.servant.vladiii;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.TensuraSkill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.jetbrains.annotations.Nullable;

/**
 * Vlad III servant race. Each ascension form unlocks further intrinsic skills.
 */
public abstract class VladIIIRace extends ServantRace {

    /** True from the first ascension on. */
    public boolean isMinimumFirstAscension() {
        return false;
    }

    /** True from the second ascension on. */
    public boolean isMinimumSecondAscension() {
        return false;
    }

    /** True from the third ascension on. */
    public boolean isMinimumThirdAscension() {
        return false;
    }

    /** True on the last ascension. */
    public boolean isMinimumLastAscension() {
        return false;
    }

    @Nullable
    public abstract ManasRace getTransformedRace();

    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance instance, LivingEntity entity) {
        // Each tier checks only its own flag. A form must return true for every lower flag as
        // well, or the skills of the earlier tiers are left out.
        List<TensuraSkill> skills = new ArrayList<>();
        // Magic Resistance (B)
        skills.add(IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.B).get());

        // Demonic Defender of the State
        skills.add(PersonalFateSkill.DEMONIC_DEFENDER_OF_THE_STATE.get());

        // First Ascension+: Tactique + Innocent Monster + Kazikli Bey (Anti-Army)
        if (isMinimumFirstAscension()) {
            // From the third ascension on, Dracula Tactique takes the place of Tactique.
            skills.add(isMinimumThirdAscension()
                    ? PersonalFateSkill.DRACULA_TACTIQUE.get()
                    : PersonalFateSkill.TACTIQUE.get());
            skills.add(PersonalFateSkill.INNOCENT_MONSTER.get());
            skills.add(NoblePhantasmFateSkill.KAZIKLI_BEY_ANTI_ARMY.get());
        }
        // Second Ascension+: Legend of Dracula
        if (isMinimumSecondAscension()) {
            skills.add(NoblePhantasmFateSkill.LEGEND_OF_DRACULA.get());
        }
        // Third Ascension+: Battle Continuation + Protection of the Faith + Fortress of Impalement
        if (isMinimumThirdAscension()) {
            skills.add(PersonalFateSkill.BATTLE_CONTINUATION.get());
            skills.add(PersonalFateSkill.PROTECTION_OF_THE_FAITH.get());
            skills.add(NoblePhantasmFateSkill.FORTRESS_OF_IMPALEMENT.get());
        }
        // Last Ascension: Lord of Execution
        if (isMinimumLastAscension()) {
            skills.add(NoblePhantasmFateSkill.LORD_OF_EXECUTION.get());
        }
        return skills;
    }

    /** Whether the entity has learned Fearsome Immortal. */
    protected static boolean hasFearsomeImmortal(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.FEARSOME_IMMORTAL.get()).isPresent();
    }

    /** From the third ascension on, a learned Tactique is replaced by Dracula Tactique. */
    public static void evolveTactiqueIfEligible(LivingEntity entity) {
        ManasRace race = RaceAPI.getRaceFrom(entity).getRace().map(ManasRaceInstance::getRace).orElse(null);
        // Reads the race from the entity because this is static. Returns for any non-Vlad III race
        // and for forms below the third ascension.
        if (!(race instanceof VladIIIRace vlad) || !vlad.isMinimumThirdAscension()) return;
        var tactique = PersonalFateSkill.TACTIQUE.get();
        var draculaTactique = PersonalFateSkill.DRACULA_TACTIQUE.get();
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        // Only a learned Tactique is swapped; Dracula Tactique is never granted on its own here.
        // Forgetting comes before learning, so both are never held at once.
        if (skills.getSkill(tactique).isEmpty()) return;
        skills.forgetSkill(tactique);
        skills.learnSkill(draculaTactique);
    }

    /** On a Berserker form, a learned Battle Continuation is replaced by Fearsome Immortal. */
    public static void evolveBattleContinuationIfEligible(LivingEntity entity) {
        ManasRace race = RaceAPI.getRaceFrom(entity).getRace().map(ManasRaceInstance::getRace).orElse(null);
        // Applies to Berserker forms only, whatever their ascension.
        if (!(race instanceof BerserkerVladIIIRace)) return;
        var battleContinuation = PersonalFateSkill.BATTLE_CONTINUATION.get();
        var fearsomeImmortal = PersonalFateSkill.FEARSOME_IMMORTAL.get();
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        if (skills.getSkill(battleContinuation).isEmpty()) return;
        skills.forgetSkill(battleContinuation);
        skills.learnSkill(fearsomeImmortal);
    }

    /**
     * Forgets each skill the old form offers that the new one does not. Skills that are new to the
     * form are not learned here. Learned skills outside the old list are left alone. The shown
     * getIntrinsicLearnable ignores the instance, so null is passed. Example: going from a
     * third-ascension form to a first-ascension one forgets Dracula Tactique, Legend of Dracula
     * and Battle Continuation, but does not learn Tactique.
     */
    public static void resyncIntrinsicSkills(LivingEntity entity, VladIIIRace oldRace, VladIIIRace newRace) {
        List<TensuraSkill> oldSkills = oldRace.getIntrinsicLearnable(null, entity);
        List<TensuraSkill> newSkills = newRace.getIntrinsicLearnable(null, entity);
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        for (var oldSkill : oldSkills) {
            if (!newSkills.contains(oldSkill)) skills.forgetSkill(oldSkill);
        }
    }
}
