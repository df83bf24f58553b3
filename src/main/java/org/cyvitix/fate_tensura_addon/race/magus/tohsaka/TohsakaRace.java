/*
 * Defines one Tohsaka magus stage as a race whose config, learnable skills, successor and
 * evolution requirements all depend on the stage number fixed at construction. The private next()
 * resolves the race for stage + 1 through the race registry and returns null from stage 5 on; the
 * default-evolution and next-evolutions getters both use it. Skills unlocked at one stage feed the
 * mastery requirements of the next: martial training unlocked at stage 1 must be mastered to leave
 * stage 2, and so on.
 */
package org.cyvitix.fate_tensura_addon.race.magus.tohsaka;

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

import org.cyvitix.fate_tensura_addon.config.race.TohsakaConfig;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.jetbrains.annotations.Nullable;

/**
 * Tohsaka magus race for a single stage; stage 5 is the last one and has no further evolution.
 */
public class TohsakaRace extends MagusRace {

    /**
     * Not range-checked; stages outside 1 to 5 get only their conversion tier, an empty
     * requirement map and the registry lookup for stage + 1.
     */
    private final int stage;

    public TohsakaRace(int stage) {
        this.stage = stage;
    }

    @Override
    public MagusFamily family() {
        return MagusFamily.TOHSAKA;
    }

    @Override
    public int stage() {
        return stage;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        // Reads the registered TohsakaConfig on every call and picks this stage's entry.
        return ConfigRegistry.getConfig(TohsakaConfig.class).stage(stage);
    }

    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance raceHolder, LivingEntity entity) {
        // The list grows with the stage: stage 2 holds conversion tier 2, the Tohsaka crest, basic
        // and advanced martial training; stage 5 adds Kaleidoscope on top of the stage 3 martial
        // art master skill.
        List<TensuraSkill> skills = new ArrayList<>();
        skills.add(MagecraftSkills.conversionTier(stage));
        if (stage >= 1) {
            skills.add(MagecraftSkills.MAGIC_CREST_TOHSAKA.get());
            skills.add(IntrinsicFateSkill.MARTIAL_TRAINING_BASIC.get());
        }
        if (stage >= 2) skills.add(IntrinsicFateSkill.MARTIAL_TRAINING_ADVANCED.get());
        if (stage >= 3) skills.add(IntrinsicFateSkill.MARTIAL_ART_MASTER.get());
        if (stage >= 5) skills.add(MagecraftSkills.KALEIDOSCOPE.get());
        return skills;
    }

    private @Nullable ManasRace next() {
        // Looked up afresh on each call; for stage 4 this returns the race registered under
        // AllRaces.tohsaka(5).
        return stage >= 5 ? null : RaceAPI.getRaceRegistry().get(AllRaces.tohsaka(stage + 1));
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance raceHolder, LivingEntity entity) {
        return next();
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceHolder, LivingEntity entity) {
        ManasRace next = next();
        // Returns an empty list rather than null once no successor exists.
        return next == null ? List.of() : List.of(next);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceHolder, LivingEntity entity) {
        // Every martial skill that must be mastered here was made learnable one stage earlier in
        // getIntrinsicLearnable; for example, stage 3 requires advanced training, which is
        // learnable from stage 2. Stage 4 drops the conversion requirement and asks for
        // counter("greater_jewels", 15) instead. Stage 5 still defines requirements even though
        // next() returns null there.
        return switch (stage) {
            case 1 -> all(
                    mastered(MagecraftSkills.CONVERSION_TOHSAKA_LESSER));
            case 2 -> all(
                    mastered(MagecraftSkills.CONVERSION_TOHSAKA_MEDIUM),
                    mastered(IntrinsicFateSkill.MARTIAL_TRAINING_BASIC),
                    workshop(1));
            case 3 -> all(
                    mastered(MagecraftSkills.CONVERSION_TOHSAKA_GREATER),
                    mastered(IntrinsicFateSkill.MARTIAL_TRAINING_ADVANCED),
                    workshop(2));
            case 4 -> all(
                    mastered(IntrinsicFateSkill.MARTIAL_ART_MASTER),
                    workshop(3),
                    counter("greater_jewels", 15));
            case 5 -> all(
                    workshop(4),
                    counter("root_touched", 1),
                    rootOpen());
            default -> Map.of();
        };
    }
}
