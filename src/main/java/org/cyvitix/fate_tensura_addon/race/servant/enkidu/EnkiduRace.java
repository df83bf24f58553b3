/*
 * Shared base for every Enkidu stage. Four ascension flags, all false here, are overridden by the
 * stage subclasses to mark how far each stage has progressed. getIntrinsicLearnable turns those
 * flags into a skill list. The static stage helper reads an entity's current race and maps the
 * same flags to a number from 0 to 4, or to -1 when the entity is not an Enkidu.
 */
package org.cyvitix.fate_tensura_addon.race.servant.enkidu;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.enkidu.EnkiduTransfiguration;
import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

public abstract class EnkiduRace extends ServantRace {
    /**
     * Each stage subclass overrides the flags it has reached, and later stages also return true
     * for every earlier flag. Both the skill list and stage rely on that.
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
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        // A new mutable list is built on each call. The two entries every stage gets come first,
        // then any extras that the flags unlock.
        List<TensuraSkill> skills = new ArrayList<>();
        skills.add(PersonalFateSkill.TRANSFIGURATION.get());
        // Magic resistance is built from the fifth entry of the rank array computed for this
        // entity, so that array must have at least five entries.
        skills.add(EnkiduTransfiguration.magicResistance(EnkiduTransfiguration.ranks(livingEntity)[4]));
        if (this.isMinimumFirstAscension()) {
            skills.add(PersonalFateSkill.PRESENCE_DETECTION.get());
        }
        // The third-ascension check runs before the second-ascension one. A third-ascension race
        // therefore lists PERFECT_FORM before AGE_OF_BABYLON, and a last-ascension race ends with
        // ENUMA_ELISH after all four extras.
        if (this.isMinimumThirdAscension()) {
            skills.add(PersonalFateSkill.PERFECT_FORM.get());
        }
        if (this.isMinimumSecondAscension()) {
            skills.add(NoblePhantasmFateSkill.AGE_OF_BABYLON.get());
        }
        if (this.isMinimumLastAscension()) {
            skills.add(NoblePhantasmFateSkill.ENUMA_ELISH.get());
        }
        return skills;
    }

    /**
     * Flags are checked from highest to lowest and the first match wins. For example,
     * SecondAscensionEnkiduRace has its first two flags true and its third and last flags false,
     * so it gets 2. An entity with no race, or with a race outside EnkiduRace, gets -1, because
     * null fails the instanceof test.
     */
    public static int stage(LivingEntity livingEntity) {
        if (RaceAPI.getRaceFrom(livingEntity).getRace().map(ManasRaceInstance::getRace).orElse(null)
                instanceof EnkiduRace race) {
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
     * True for every Enkidu stage, including the base one, since the base stage returns 0.
     */
    public static boolean isEnkidu(LivingEntity livingEntity) {
        return stage(livingEntity) >= 0;
    }
}
