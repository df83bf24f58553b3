/*
 * Defines one Matou magus stage as a race whose config, intrinsic skills, evolution target and
 * evolution requirements all depend on the stage number given to the constructor. The private
 * next() looks up the race for stage + 1 in the race registry, and both evolution getters use it,
 * so stage 5 and above have no successor. Learnable skills add up as the stage rises. The
 * requirements are built with the inherited helpers all, mastered, counter, workshop and rootOpen.
 */
package org.cyvitix.fate_tensura_addon.race.magus.matou;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.MatouConfig;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.jetbrains.annotations.Nullable;

/**
 * Matou magus race for a single stage; stage 5 is the last one and has no further evolution.
 */
public class MatouRace extends MagusRace {

    /**
     * Fixed per instance and never range-checked here, so a stage below 1 or above 5 falls through
     * to each method's default path.
     */
    private final int stage;

    public MatouRace(int stage) {
        this.stage = stage;
    }

    @Override
    public MagusFamily family() {
        return MagusFamily.MATOU;
    }

    @Override
    public int stage() {
        return stage;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        // Fetches the registered MatouConfig on every call and returns its entry for this stage.
        return ConfigRegistry.getConfig(MatouConfig.class).stage(stage);
    }

    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance raceHolder, LivingEntity entity) {
        // Skills add up with the stage: stage 3 gets absorption tier 3 plus the Matou magic crest,
        // and stage 5 also gets Cup of Heaven; stage 0 would get only its absorption tier.
        List<TensuraSkill> skills = new ArrayList<>();
        skills.add(MagecraftSkills.absorptionTier(stage));
        if (stage >= 1) skills.add(MagecraftSkills.MAGIC_CREST_MATOU.get());
        if (stage >= 5) skills.add(MagecraftSkills.CUP_OF_HEAVEN.get());
        return skills;
    }

    private @Nullable ManasRace next() {
        // Resolved through the registry on every call; for stage 2 this is the race registered
        // under AllRaces.matou(3).
        return stage >= 5 ? null : RaceAPI.getRaceRegistry().get(AllRaces.matou(stage + 1));
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance raceHolder, LivingEntity entity) {
        return next();
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceHolder, LivingEntity entity) {
        ManasRace next = next();
        // Callers get an empty list rather than null at the last stage.
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceHolder, LivingEntity entity) {
        // Each case gates leaving this stage; for example, stage 3 needs the medium absorption
        // skill mastered, counter("lesser_worms", 20) and workshop(2). Stage 5 still lists
        // requirements although next() returns null there, and any stage outside 1 to 5 gets an
        // empty map.
        return switch (stage) {
            case 1 -> all(
                    mastered(MagecraftSkills.ABSORPTION_MATOU_BASE));
            case 2 -> all(
                    mastered(MagecraftSkills.ABSORPTION_MATOU_LESSER),
                    counter("larvae", 30));
            case 3 -> all(
                    mastered(MagecraftSkills.ABSORPTION_MATOU_MEDIUM),
                    counter("lesser_worms", 20),
                    workshop(2));
            case 4 -> all(
                    mastered(MagecraftSkills.ABSORPTION_MATOU_GREATER),
                    counter("medium_worms", 15),
                    workshop(3),
                    counter("immortal", 1));
            case 5 -> all(
                    counter("greater_worms", 10),
                    counter("true_grail", 1),
                    rootOpen());
            default -> Map.of();
        };
    }
}
