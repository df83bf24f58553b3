/*
 * Models one stage of the Aozaki magus family's evolution ladder. Each instance is fixed to a
 * stage and a line (path). Stage and path together pick the config defaults, the magecraft field
 * affinities, the learnable intrinsic skills, the evolution requirements and the registered races
 * that follow. Stage 0 has no line and forks into the legitimate and illegitimate lines. After
 * that, each stage leads only to the next stage of the same line, stopping at 5. Static helpers
 * read the path off any living entity, so other code can scale circuit output or test for family
 * membership.
 */
package org.cyvitix.fate_tensura_addon.race.magus.aozaki;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.AozakiConfig;
import org.cyvitix.fate_tensura_addon.magus.MagecraftField;
import org.cyvitix.fate_tensura_addon.magus.MagusAffinity;
import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.aozaki.AozakiPath;
import org.cyvitix.fate_tensura_addon.race.magus.MagusRace;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.fate_tensura_addon.registry.skill.MagecraftSkills;
import org.jetbrains.annotations.Nullable;

public class AozakiRace extends MagusRace {
    /**
     * Max EP the legitimate line needs at stage 4. Progress is max EP divided by this, capped at
     * 1, so 250000 EP shows as 0.5.
     */
    public static final double HEAD_MAGUS_EP = 500000.0;
    private final int stage;
    private final AozakiPath path;
    // Circuit output factor of the illegitimate line.
    public static final double CIRCUIT_EX = 0.7;

    public AozakiRace(int stage, AozakiPath path) {
        this.stage = stage;
        // The first stage has not chosen a line yet.
        this.path = stage == 0 ? AozakiPath.NONE : path;
    }

    @Override
    public MagusFamily family() {
        return MagusFamily.AOZAKI;
    }

    @Override
    public int stage() {
        return stage;
    }

    public AozakiPath path() {
        return path;
    }

    /**
     * Returns the entity's race path when that race is an Aozaki race and NONE otherwise, so
     * callers need no type check of their own.
     */
    public static AozakiPath pathOf(LivingEntity entity) {
        return MagusRace.of(entity) instanceof AozakiRace aozaki ? aozaki.path : AozakiPath.NONE;
    }

    public static double circuitFactor(LivingEntity entity) {
        // Only the illegitimate line is scaled. An output of 100 becomes 70 there and stays 100
        // for legitimate, unbranched or non-Aozaki entities.
        return pathOf(entity) == AozakiPath.ILLEGITIMATE ? CIRCUIT_EX : 1.0;
    }

    public static boolean isAozaki(LivingEntity entity) {
        return MagusRace.of(entity) instanceof AozakiRace;
    }

    /**
     * On the legitimate line only numerology is a specialty. The illegitimate line makes rune and
     * puppet specialties and numerology secondary. An unbranched stage 0 defers to the family-wide
     * table.
     */
    public MagusAffinity affinity(MagecraftField field) {
        return switch (path) {
            case LEGITIMATE -> field == MagecraftField.NUMEROLOGY ? MagusAffinity.SPECIALTY : MagusAffinity.OTHER_MAGUS;
            case ILLEGITIMATE -> field == MagecraftField.RUNE || field == MagecraftField.PUPPET
                    ? MagusAffinity.SPECIALTY
                    : field == MagecraftField.NUMEROLOGY ? MagusAffinity.SECONDARY : MagusAffinity.OTHER_MAGUS;
            case NONE -> MagusFamily.AOZAKI.affinity(field);
        };
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        // Defaults are keyed by both stage and path, so each line can carry its own stats at the
        // same stage.
        return ConfigRegistry.getConfig(AozakiConfig.class).stage(stage, path);
    }

    // Skill ladders top out at tier 2.
    public int tier() {
        // Stage 0 gives tier 0, stage 1 gives tier 1, and stages 2 and above all give tier 2.
        return Math.min(stage, 2);
    }

    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance race, LivingEntity self) {
        // Every check below uses a >= threshold, so on one line a higher stage keeps all the
        // skills of the lower stages.
        List<TensuraSkill> skills = new ArrayList<>();
        // NONE passes both path checks, so an unbranched stage 0 gets both the numerology and the
        // research ladder, while each branched line keeps only its own.
        if (path != AozakiPath.ILLEGITIMATE) {
            skills.add(MagecraftSkills.numerologyTier(tier()));
        }
        if (path != AozakiPath.LEGITIMATE) {
            skills.add(MagecraftSkills.researchTier(tier()));
        }
        if (stage >= 1) {
            // Every non-legitimate path takes the Aozaki crest. Since NONE only occurs at stage 0,
            // this means the illegitimate line.
            skills.add(path == AozakiPath.LEGITIMATE ? MagecraftSkills.NUMEROLOGICAL_CREST.get()
                    : MagecraftSkills.MAGIC_CREST_AOZAKI.get());
        }
        if (path == AozakiPath.ILLEGITIMATE) {
            skills.add(MagecraftSkills.ENCHANTMENT_EYES.get());
            if (stage >= 2) {
                skills.add(MagecraftSkills.RUNE_MAGECRAFT.get());
                skills.add(MagecraftSkills.TOUKO_TRAVEL.get());
                skills.add(MagecraftSkills.CREST_GRAFT.get());
                skills.add(MagecraftSkills.EYE_EXTRACTION.get());
            }
            if (stage >= 5) {
                skills.add(MagecraftSkills.PUPPET_SIMULACRUM.get());
                skills.add(MagecraftSkills.LUGH_BEOWULF.get());
            }
        }
        if (path == AozakiPath.LEGITIMATE) {
            skills.add(MagecraftSkills.SPIRITUAL_LAND.get());
            if (stage >= 2) {
                skills.add(MagecraftSkills.MAGIC_BULLET.get());
                skills.add(MagecraftSkills.OFFENSIVE_INCANTATION.get());
            }
            if (stage >= 4) {
                skills.add(MagecraftSkills.STARMINE.get());
                skills.add(MagecraftSkills.FORCE_TO_FOURTH.get());
                skills.add(MagecraftSkills.MAGIC_OVERLOAD.get());
            }
            if (stage >= 5) {
                skills.add(MagecraftSkills.FIFTH_MAGIC.get());
            }
        }
        return skills;
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance race, LivingEntity self) {
        // Stage 5 ends both lines, so no evolution follows.
        if (stage >= 5) {
            return List.of();
        }
        List<ManasRace> next = new ArrayList<>();
        // The first stage branches into both lines; later stages stay on their own line.
        for (AozakiPath nextPath : stage == 0 ? new AozakiPath[]{AozakiPath.LEGITIMATE, AozakiPath.ILLEGITIMATE}
                : new AozakiPath[]{path}) {
            // Looks races up by the id AllRaces.aozaki builds. An unregistered id is skipped
            // rather than added as null, so the list can be shorter than the paths tried.
            ManasRace nextRace = RaceAPI.getRaceRegistry().get(AllRaces.aozaki(stage + 1, nextPath));
            if (nextRace != null) {
                next.add(nextRace);
            }
        }
        return next;
    }

    @Override
    @Nullable
    public ManasRace getDefaultEvolution(ManasRaceInstance race, LivingEntity self) {
        List<ManasRace> next = getNextEvolutions(race, self);
        // At stage 0 the legitimate race comes first when it is registered, which makes it the
        // default fork. With nothing registered there is no default.
        return next.isEmpty() ? null : next.getFirst();
    }

    /**
     * Any path other than legitimate, including the unbranched stage 0, uses the research-based
     * ladder in the second switch. Stages without a case, such as 0, get an empty map.
     */
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance race, LivingEntity self) {
        if (path == AozakiPath.LEGITIMATE) {
            return switch (stage) {
                case 1 -> all(mastered(MagecraftSkills.NUMEROLOGY_LESSER));
                case 2 -> all(mastered(MagecraftSkills.NUMEROLOGY_MEDIUM), counter("spiritual_land", 1));
                case 3 -> all(mastered(MagecraftSkills.NUMEROLOGY_GREATER), mastered(MagecraftSkills.MAGIC_BULLET));
                case 4 -> all(mastered(MagecraftSkills.MAGIC_BULLET), ep(HEAD_MAGUS_EP));
                case 5 -> all(counter("true_grail", 1), rootOpen());
                default -> Map.of();
            };
        }
        return switch (stage) {
            case 1 -> all(mastered(MagecraftSkills.RESEARCH_MYSTERY_LESSER));
            case 2 -> all(mastered(MagecraftSkills.RESEARCH_MYSTERY_MEDIUM), workshop(1));
            case 3 -> all(mastered(MagecraftSkills.RESEARCH_MYSTERY_GREATER));
            case 4 -> all(counter("puppets", 5), workshop(3));
            case 5 -> all(counter("greater_puppets", 20), rootOpen());
            default -> Map.of();
        };
    }

    /**
     * Builds a requirement met by max EP alone. Progress is max EP over the target, capped at 1,
     * and the text shows both as whole numbers: 600000 against 500000 gives 1.0.
     */
    private static EvolutionRequirement ep(double needed) {
        return new EvolutionRequirement() {
            public float getProgress(ManasRaceInstance race, LivingEntity self) {
                return (float) Math.min(1.0, EnergyHelper.getMaxEP(self) / needed);
            }

            public Component getRequirementComponent(ManasRaceInstance race, LivingEntity self) {
                return Component.translatable("fate_tensura_addon.evolution.ep",
                        (long) EnergyHelper.getMaxEP(self), (long) needed);
            }
        };
    }
}
