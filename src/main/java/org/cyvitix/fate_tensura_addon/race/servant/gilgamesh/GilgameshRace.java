/*
 * Shared base for the Gilgamesh races: each subclass supplies only a path and a stage from 0 to 4,
 * and the rest of the behaviour is derived from that pair. The pair selects the config section by
 * reflection and builds the intrinsic skill list. It also finds the next races, which are looked
 * up through AllRaces.gilgamesh in the race registry. Static helpers find an entity's Gilgamesh
 * race, and on the archer path from stage 3 onward they swap a mastered charisma for its upgraded
 * skill.
 */
package org.cyvitix.fate_tensura_addon.race.servant.gilgamesh;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.config.race.GilgameshConfig;
import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.jetbrains.annotations.Nullable;

public abstract class GilgameshRace extends ServantRace {

    /**
     * Declaration order matters: getDefaultEvolution takes the first listed race, so the base race
     * defaults to ARCHER.
     */
    public enum Path { ARCHER, CASTER }

    public abstract Path path();

    /**
     * Must be 0 to 4, because getDefaultConfig indexes STAGE_NAMES with stage() - 1 and
     * getNextEvolutions stops advancing at 4.
     */
    public abstract int stage();

    /**
     * Suffixes for stages 1 to 4, used to build config field names; stage 0 returns before this
     * array is read.
     */
    private static final String[] STAGE_NAMES = {"First", "Second", "Third", "Last"};

    @Override
    public RaceConfig.Default getDefaultConfig() {
        GilgameshConfig config = ConfigRegistry.getConfig(GilgameshConfig.class);
        // Without a registered config, every stage falls back to the Base section of a freshly
        // built GilgameshConfig.
        if (config == null) return new GilgameshConfig().Base;
        if (stage() == 0) return config.Base;
        // Config fields are named after path and stage, e.g. ArcherFirst or CasterLast
        String field = path().name().charAt(0)
                + path().name().substring(1).toLowerCase(Locale.ROOT)
                + STAGE_NAMES[stage() - 1];
        // getField finds only public fields, and a missing name raises
        // ReflectiveOperationException, which falls back to Base. For CASTER at stage 2 the name
        // is built as 'C' + 'aster' + 'Second'.
        try {
            return (RaceConfig.Default) GilgameshConfig.class.getField(field).get(config);
        } catch (ReflectiveOperationException e) {
            return config.Base;
        }
    }

    @Override
    public int casterMagusStage() {
        // Only caster-path races report their stage here; archer races, including the stage 0
        // base, return -1.
        return path() == Path.CASTER ? stage() : -1;
    }

    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance raceInstance, LivingEntity entity) {
        // The conditions use >=, so later stages keep earlier additions, except that charisma can
        // be replaced by its upgrade. For example, archer stage 3 yields independent action, magic
        // resistance, divinity, golden rule, charisma or its upgrade, Sha Naqba Imuru, collector
        // and Gate of Babylon.
        List<TensuraSkill> skills = new ArrayList<>();
        int stage = stage();
        boolean caster = path() == Path.CASTER;

        // Independent action is listed only on the archer path, which includes the stage 0 base.
        if (!caster) skills.add(IntrinsicFateSkill.INDEPENDENT_ACTION.get(FateClassSkillRank.A_PLUS).get());
        skills.add(IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.E).get());
        skills.add(IntrinsicFateSkill.DIVINITY.get(FateClassSkillRank.B).get());
        if (stage >= 1) skills.add(PersonalFateSkill.GOLDEN_RULE_WEALTH.get());
        if (stage >= 1 && caster) {
            skills.add(PersonalFateSkill.FALSE_ITEM_CONSTRUCTION.get());
            skills.add(PersonalFateSkill.KINGS_TERRITORY.get());
        }
        if (stage >= 2) {
            // From archer stage 3 upward, the upgraded skill is offered instead of charisma once
            // it is learned or charisma is mastered. This keeps the list consistent with what
            // upgradeSkills leaves on the entity.
            TensuraSkill charisma = !caster && stage >= 3
                    && upgraded(entity, charisma(), PersonalFateSkill.THE_ONE_WHO_SAW_IT_ALL.get())
                    ? PersonalFateSkill.THE_ONE_WHO_SAW_IT_ALL.get() : charisma();
            skills.add(charisma);
            skills.add(NoblePhantasmFateSkill.SHA_NAQBA_IMURU.get());
            if (caster) skills.add(PersonalFateSkill.KINGS_RETURN.get());
        }
        if (stage >= 3 && caster) skills.add(PersonalFateSkill.SOVEREIGN_OF_MAGICAL_WAND.get());
        if (stage >= 3) {
            skills.add(PersonalFateSkill.COLLECTOR.get());
            skills.add(NoblePhantasmFateSkill.GATE_OF_BABYLON.get());
        }
        // Both paths gain Kings Enkidu at stage 4. The archer path also gains Ea and Kings Enuma
        // Elish, while the caster path gains Melammu Dingir instead.
        if (stage >= 4) {
            skills.add(NoblePhantasmFateSkill.KINGS_ENKIDU.get());
            if (!caster) {
                skills.add(NoblePhantasmFateSkill.EA.get());
                skills.add(NoblePhantasmFateSkill.KINGS_ENUMA_ELISH.get());
            } else {
                skills.add(NoblePhantasmFateSkill.MELAMMU_DINGIR.get());
            }
        }
        return skills;
    }

    /**
     * Charisma at rank A+, the skill that the archer upgrade replaces.
     */
    public static TensuraSkill charisma() {
        return IntrinsicFateSkill.CHARISMA.get(FateClassSkillRank.A_PLUS).get();
    }

    /**
     * True when the target skill is already learned, or when the source skill is learned and
     * mastered. An unlearned source gives false.
     */
    private static boolean upgraded(LivingEntity entity, ManasSkill from, ManasSkill to) {
        var learned = SkillAPI.getSkillsFrom(entity);
        return learned.getSkill(to).isPresent()
                || learned.getSkill(from).map(i -> i.isMastered(entity)).orElse(false);
    }

    /**
     * Acts only when the entity's race is an archer Gilgamesh at stage 3 or 4; a missing or other
     * race returns at once.
     */
    public static void upgradeSkills(LivingEntity entity) {
        GilgameshRace race = of(entity);
        if (race == null || race.path() != Path.ARCHER || race.stage() < 3) return;
        var skills = SkillAPI.getSkillsFrom(entity);
        // Returns early when the upgrade is already held, so repeated calls don't learn it again.
        if (skills.getSkill(PersonalFateSkill.THE_ONE_WHO_SAW_IT_ALL.get()).isPresent()) return;
        if (!skills.getSkill(charisma()).map(i -> i.isMastered(entity)).orElse(false)) return;
        // Charisma is forgotten before the upgrade is learned, so the entity ends with the upgrade
        // in its place.
        skills.forgetSkill(charisma());
        skills.learnSkill(PersonalFateSkill.THE_ONE_WHO_SAW_IT_ALL.get());
    }

    @Nullable
    private static ManasRace race(Path path, int stage) {
        // Returns null when no race is registered under the id for this path and stage.
        return RaceAPI.getRaceRegistry().get(AllRaces.gilgamesh(path, stage));
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceInstance, LivingEntity entity) {
        List<ManasRace> races = new ArrayList<>();
        // The base race branches into stage 1 of both paths, in enum order. Stages 1 to 3 advance
        // along their own path, stage 4 yields an empty list, and unregistered races are skipped.
        if (stage() == 0) {
            for (Path path : Path.values()) {
                ManasRace race = race(path, 1);
                if (race != null) races.add(race);
            }
        } else if (stage() < 4) {
            ManasRace race = race(path(), stage() + 1);
            if (race != null) races.add(race);
        }
        return races;
    }

    @Nullable
    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity entity) {
        List<ManasRace> races = getNextEvolutions(raceInstance, entity);
        // Takes the first candidate, for example archer stage 1 from the base race. It returns
        // null at stage 4 or when no candidate is registered.
        return races.isEmpty() ? null : races.get(0);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity entity) {
        // Requirements are the same for every path and stage.
        return defaultEvolutionRequirement();
    }

    @Nullable
    public static GilgameshRace of(LivingEntity entity) {
        // Null when the entity has no race or its race is not a Gilgamesh race; isGilgamesh and
        // upgradeSkills both depend on this null.
        ManasRace race = RaceAPI.getRaceFrom(entity).getRace()
                .map(ManasRaceInstance::getRace).orElse(null);
        return race instanceof GilgameshRace gilgamesh ? gilgamesh : null;
    }

    public static boolean isGilgamesh(LivingEntity entity) {
        return of(entity) != null;
    }
}
