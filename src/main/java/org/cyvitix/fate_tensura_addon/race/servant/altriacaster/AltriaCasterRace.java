/*
 * Shares skill lists and entity helpers across the Altria Caster ascension races. Each subclass
 * reports its ascension by overriding the four isMinimum flags, which default to false, setting
 * its own flag together with every earlier one. getIntrinsicLearnable adds a fixed base set, then
 * one skill per reached ascension, picking between two variants by whether the entity counts as
 * avalon. The static stage helper turns the flags into a number from 0 to 4, and isAltriaCaster
 * and avalon build on it.
 */
package org.cyvitix.fate_tensura_addon.race.servant.altriacaster;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

public abstract class AltriaCasterRace extends ServantRace {
    /**
     * Persistent-data boolean. When true, an Altria Caster counts as avalon regardless of its
     * skills.
     */
    public static final String AVALON_KEY = "fate_altria_avalon";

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
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance race, LivingEntity self) {
        List<TensuraSkill> skills = new ArrayList<>();
        skills.add(IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.A).get());
        skills.add(PersonalFateSkill.ALTRIA_ITEM_CONSTRUCTION.get());
        skills.add(PersonalFateSkill.ALTRIA_TERRITORY_CREATION.get());
        skills.add(PersonalFateSkill.FAIRY_EYES.get());
        skills.add(PersonalFateSkill.BELLS_OF_PILGRIMAGE.get());
        skills.add(NoblePhantasmFateSkill.STAFF_OF_SELECTION.get());

        if (this.isMinimumFirstAscension()) skills.add(PersonalFateSkill.CHARISMA_OF_HOPE.get());
        // Read once and reused by the three branches below. If self is not an Altria Caster this
        // is false and the non-avalon variants are chosen.
        boolean avalon = avalon(self);
        if (this.isMinimumSecondAscension()) skills.add(avalon ? PersonalFateSkill.AVALON_LE_FAE.get() : PersonalFateSkill.PROTECTION_OF_THE_LAKE.get());
        if (this.isMinimumThirdAscension()) skills.add(avalon ? PersonalFateSkill.HOLY_SWORD_CREATION.get() : PersonalFateSkill.CALIBURN.get());
        if (this.isMinimumLastAscension()) skills.add(avalon ? NoblePhantasmFateSkill.ROUND_OF_AVALON.get() : NoblePhantasmFateSkill.AROUND_CALIBURN.get());
        return skills;
    }

    /**
     * Ascension stage of an Altria Caster, or {@code -1} for anything else.
     *
     * @category Race Helper
     */
    public static int stage(LivingEntity entity) {
        // An absent race becomes null, which fails the instanceof test below and yields -1.
        ManasRace race = RaceAPI.getRaceFrom(entity).getRace().map(ManasRaceInstance::getRace).orElse(null);

        if (race instanceof AltriaCasterRace altria) {
            // Flags are checked from the highest down, so the highest set flag wins. A race with
            // only the first and second flags returns 2.
            if (altria.isMinimumLastAscension()) return 4;
            if (altria.isMinimumThirdAscension()) return 3;
            if (altria.isMinimumSecondAscension()) return 2;
            if (altria.isMinimumFirstAscension()) return 1;
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * @category Race Helper
     * @param entity the entity to test
     * @return true if the living entity is an altria caster race
     */
    public static boolean isAltriaCaster(LivingEntity entity) {
        return stage(entity) >= 0;
    }

    public static boolean avalon(LivingEntity entity) {
        // Either the stored flag or already holding Holy Sword Creation marks avalon. The race
        // check runs first, so non-Altria entities are never avalon.
        return isAltriaCaster(entity) && (entity.getPersistentData().getBoolean(AVALON_KEY) || SkillAPI.getSkillsFrom(entity).getSkill(PersonalFateSkill.HOLY_SWORD_CREATION.get()).isPresent());
    }
}
