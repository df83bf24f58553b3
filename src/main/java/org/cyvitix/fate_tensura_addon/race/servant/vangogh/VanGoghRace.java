/*
 * Shared base for the Van Gogh stage races: subclasses raise some of four ascension flags, and
 * those flags drive both the stage number read through stage() and which intrinsic skills a stage
 * offers. getIntrinsicLearnable builds its list from five fixed skills plus flag-gated ones,
 * checking the entity's learned skills to pick between two variants. After the inherited evolution
 * rewards, evolveSoulOfWater swaps a mastered soul of water channels for shadow of longing once
 * the entity's current race reaches stage 4.
 */
package org.cyvitix.fate_tensura_addon.race.servant.vangogh;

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

public abstract class VanGoghRace extends ServantRace {
    /**
     * The flags default to false; stage() and getIntrinsicLearnable read each independently, so a
     * subclass must also raise every lower flag it has passed.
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
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance storage, LivingEntity livingEntity) {
        List<TensuraSkill> skills = new ArrayList<>();
        skills.add(PersonalFateSkill.EXISTENCE_OUTSIDE_THE_DOMAIN.get());
        skills.add(PersonalFateSkill.VAN_GOGH_INSANITY.get());
        skills.add(IntrinsicFateSkill.DIVINITY.get(FateClassSkillRank.B_PLUS).get());
        skills.add(PersonalFateSkill.CURSE_OF_THE_SUN_FLOWER.get());
        skills.add(PersonalFateSkill.ITEM_CONSTRUCTION_ART.get());
        if (isMinimumFirstAscension())
            skills.add(PersonalFateSkill.IMAGINARY_NUMBER_FINE_ARTS.get());
        if (isMinimumSecondAscension())
            skills.add(NoblePhantasmFateSkill.HET_GELE_HUIS.get());
        if (isMinimumLastAscension())
            skills.add(NoblePhantasmFateSkill.DE_STERRENNACHT.get());
        // Example: a third-ascension entity without shadow of longing is offered soul of water
        // channels; at the last ascension with that skill mastered, hasShadow turns true and
        // shadow of longing is offered instead.
        if (isMinimumThirdAscension())
            skills.add(hasShadow(livingEntity) ? PersonalFateSkill.SHADOW_OF_LONGING.get() : PersonalFateSkill.SOUL_OF_WATER_CHANNELS.get());
        return skills;
    }

    private boolean hasShadow(LivingEntity living) {
        SkillStorage learned = SkillAPI.getSkillsFrom(living);
        // The mastered-soul branch counts only at the last ascension, mirroring the stage-4
        // condition evolveSoulOfWater needs for its swap.
        return learned.getSkill(PersonalFateSkill.SHADOW_OF_LONGING.get()).isPresent() || (isMinimumLastAscension() && learned.getSkill(PersonalFateSkill.SOUL_OF_WATER_CHANNELS.get()).map(i -> i.isMastered(living)).orElse(false));
    }

    @Override
    public void triggerEvolutionRewards(ManasRaceInstance storage, LivingEntity living) {
        super.triggerEvolutionRewards(storage, living);
        VanGoghRace.evolveSoulOfWater(living);
    }

    public static void evolveSoulOfWater(LivingEntity living) {
        // This reads the entity's current race rather than this instance, so nothing happens below
        // stage 4, and entities of other races get -1 and are skipped.
        if (stage(living) < 4)
            return;
        var skills = SkillAPI.getSkillsFrom(living);
        var soul = skills.getSkill(PersonalFateSkill.SOUL_OF_WATER_CHANNELS.get());
        if (soul.isEmpty() || !soul.get().isMastered(living))
            return;
        // Forgetting comes before learning so the swap replaces the skill instead of adding beside
        // it.
        skills.forgetSkill(PersonalFateSkill.SOUL_OF_WATER_CHANNELS.get());
        skills.learnSkill(PersonalFateSkill.SHADOW_OF_LONGING.get());
    }

    // Ascension stage 0-4 of the entity's Van Gogh race, or -1 if it has another race.
    public static int stage(LivingEntity living) {
        var race = RaceAPI.getRaceFrom(living).getRace().map(ManasRaceInstance::getRace).orElse(null);
        if (race instanceof VanGoghRace v) {
            if (v.isMinimumLastAscension())
                return 4;
            if (v.isMinimumThirdAscension())
                return 3;
            if (v.isMinimumSecondAscension())
                return 2;
            if (v.isMinimumFirstAscension())
                return 1;
            return 0;
        }
        return -1;
    }

    public static boolean isVanGogh(LivingEntity living) {
        return stage(living) >= 0;
    }
}
