package org.cyvitix.fate_tensura_addon.race.servant.nero;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.MagicResistanceSkill;
import org.cyvitix.fate_tensura_addon.config.race.NeroConfig;
import org.cyvitix.fate_tensura_addon.item.CorruptedGrailItem;
import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.jetbrains.annotations.Nullable;

/**
 * NERO — Nero Claudius is not a single race but a branching evolution path
 * with three possible routes after the base stage:
 *
 * <pre>
 *   Base Nero
 *   ├── Saber: First → Second → Third → Last (Aestus Domus Aurea)
 *   ├── Caster: First → Second → Third → Last (Laudatum Domus Illustris)
 *   └── Beast: First → Second → Third → Last (Babalon Domus Aurea)
 * </pre>
 *
 * Abstract base carries the shared evolution logic; the concrete subclasses
 * each supply only their {@code path()} and {@code stage()}.
 */
public abstract class NeroRace extends ServantRace {

    /** The three evolution paths after base Nero. */
    public enum Path { SABER, CASTER, BEAST }

    /** Each path is four stages: First, Second, Third, Last. */
    private static final String[] STAGE_NAMES = {"First", "Second", "Third", "Last"};

    /** Which of the three routes this tier belongs to. */
    public abstract Path path();

    /**
     * Resolves the config for this tier; if no config is registered, a fresh NeroConfig's Base is
     * used whatever the tier.
     */
    @Override
    public RaceConfig.Default getDefaultConfig() {
        NeroConfig config = ConfigRegistry.getConfig(NeroConfig.class);
        if (config == null) {
            return new NeroConfig().Base;
        }
        // The base tier has no path/stage field of its own.
        if (this.stage() == 0) {
            return config.Base;
        }

        // Config fields are named after path and stage, e.g. SaberFirst.
        String name = path().name().charAt(0)
                + path().name().substring(1).toLowerCase(Locale.ROOT)
                + STAGE_NAMES[this.stage() - 1];
        // For example, CASTER at stage 2 builds "Caster" + STAGE_NAMES[1] = "CasterSecond".
        // getField sees only public fields, and a missing one falls back to Base.
        try {
            java.lang.reflect.Field field = NeroConfig.class.getField(name);
            return (RaceConfig.Default) field.get(config);
        } catch (ReflectiveOperationException e) {
            return config.Base;
        }
    }

    /** Evolution phase — 0=Base, 1=First, 2=Second, 3=Third, 4=Last. */
    public abstract int stage();

    // ── Skill ladder ──────────────────────────────────────────────────────────

    /**
     * Intrinsic skills by path and stage. Saber and Caster share the common set;
     * Beast has its own skills instead.
     */
    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance instance, LivingEntity entity) {
        // Rebuilt on every call from path and stage alone. Checks are s >= n, so each stage keeps
        // every lower stage's skills on its path.
        List<TensuraSkill> skills = new ArrayList<>();
        Path p = path();
        int s = stage();
        boolean beast = p == Path.BEAST;

        // Common set — present on every non-Beast stage.
        if (!beast) {
            // Only rank C is offered here; the Beast removal below forgets every rank.
            skills.add(IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.C).get());
            skills.add(IntrinsicFateSkill.RIDING.get());
            skills.add(PersonalFateSkill.MIGRAINE.get());
            // This excludes the base stage, which gets only the three skills above.
            if (s >= 1) {
                skills.add(PersonalFateSkill.IMPERIAL_PRIVILEGE_EX.get());
            }
            if (s >= 3) {
                skills.add(PersonalFateSkill.INVICTUS_SPIRITUS.get());
            }
        }

        // Saber path growth
        if (p == Path.SABER) {
            if (s >= 2) {
                skills.add(PersonalFateSkill.STARS_IN_HEAVEN.get());
                skills.add(PersonalFateSkill.FLOWER_OF_EARTH.get());
            }
            if (s >= 3) {
                skills.add(PersonalFateSkill.LOVE_TO_THE_PEOPLE.get());
            }
            if (s >= 4) {
                skills.add(NoblePhantasmFateSkill.AESTUS_DOMUS_AUREA.get());
            }
        }

        // Caster path growth
        if (p == Path.CASTER) {
            if (s >= 2) {
                skills.add(PersonalFateSkill.NERO_TERRITORY_CREATION.get());
                skills.add(PersonalFateSkill.ITEM_CONSTRUCTION_ODD.get());
            }
            if (s >= 3) {
                skills.add(PersonalFateSkill.SEVEN_CROWN.get());
            }
            if (s >= 4) {
                skills.add(NoblePhantasmFateSkill.LAUDATUM_DOMUS_ILLUSTRIS.get());
            }
        }

        // Beast path growth
        if (beast) {
            if (s >= 1) {
                skills.add(PersonalFateSkill.AUTHORITY_OF_THE_BEAST.get());
                skills.add(PersonalFateSkill.INDEPENDENT_MANIFESTATION.get());
                skills.add(PersonalFateSkill.NEGA_MESSIAH.get());
            }
            if (s >= 2) {
                skills.add(PersonalFateSkill.NUMBER_OF_THE_BEAST.get());
            }
            if (s >= 3) {
                skills.add(PersonalFateSkill.SEVEN_CROWNS_OF_THE_BEAST.get());
            }
            if (s >= 4) {
                skills.add(PersonalFateSkill.AUREA_POCULUM.get());
                skills.add(NoblePhantasmFateSkill.BABALON_DOMUS_AUREA.get());
            }
        }

        return skills;
    }

    /**
     * On evolving into a Beast stage, strip the common set granted by the
     * earlier stages.
     */
    @Override
    public void triggerEvolutionRewards(ManasRaceInstance instance, LivingEntity entity) {
        // Runs first, so the Beast removal below is the last change to the skill set.
        super.triggerEvolutionRewards(instance, entity);

        // Saber and Caster keep the common set. Every Beast stage repeats this removal, not only
        // First.
        if (path() != Path.BEAST) {
            return;
        }

        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        // Every registered rank is forgotten because the rank the entity holds is not tracked
        // here.
        for (RegistrySupplier<MagicResistanceSkill> mr :
                IntrinsicFateSkill.MAGIC_RESISTANCE.values()) {
            skills.forgetSkill(mr.get());
        }
        skills.forgetSkill(IntrinsicFateSkill.RIDING.get());
        skills.forgetSkill(PersonalFateSkill.MIGRAINE.get());
        skills.forgetSkill(PersonalFateSkill.IMPERIAL_PRIVILEGE_EX.get());
        skills.forgetSkill(PersonalFateSkill.INVICTUS_SPIRITUS.get());
    }

    // ── Evolution chain ───────────────────────────────────────────────────────

    /**
     * Base Nero offers the three First tiers (one per path) — the fork.
     * Each First tier offers its path's Second; Second → Third → Last. Last is
     * terminal.
     */
    @Nullable
    private static ManasRace race(Path path, int stage) {
        // Null when no race is registered under that id; callers skip nulls.
        return RaceAPI.getRaceRegistry().get(AllRaces.nero(path, stage));
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        List<ManasRace> next = new ArrayList<>();

        // Iteration follows Path.values() (Saber, Caster, Beast), so from the base the default
        // evolution is Saber First when it is registered.
        if (stage() == 0) {
            // Base Nero -> one of the three First tiers.
            for (Path p : Path.values()) {
                ManasRace race = race(p, 1);
                if (race != null) {
                    next.add(race);
                }
            }
        } else if (stage() < 4) {
            // First -> Second -> Third -> Last, same path throughout.
            ManasRace race = race(path(), stage() + 1);
            if (race != null) {
                next.add(race);
            }
        }
        // Last (stage 4) is terminal — nothing beyond.
        return next;
    }

    @Nullable
    @Override
    public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        // An empty list (stage 4, or an unregistered next tier) yields null.
        List<ManasRace> next = getNextEvolutions(instance, entity);
        return next.isEmpty() ? null : next.get(0);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(
            ManasRaceInstance instance, LivingEntity entity) {

        // Only Beast First has custom requirements; every other tier uses the default.
        if (path() == Path.BEAST && stage() == 1) {
            // Read once per call and captured by both requirements below.
            double evolutionThreshold = evolutionThreshold();

            EvolutionRequirement magiculeRequirement = new EvolutionRequirement() {
                @Override
                public float getProgress(ManasRaceInstance instance, LivingEntity entity) {
                    double maxMagicule = EnergyHelper.getMaxMagicule(entity);
                    double maxAura = EnergyHelper.getMaxAura(entity);
                    // Capped at 1. For example, a threshold of 1000 with 600 magicule and 300 aura
                    // gives 0.9.
                    return (float) Math.min(1.0, (maxMagicule + maxAura) / evolutionThreshold);
                }

                @Override
                public Component getRequirementComponent(
                        ManasRaceInstance instance, LivingEntity entity) {
                    return Component.translatable(
                            "tensura.evolution_menu.ep_requirement",
                            evolutionThreshold);
                }
            };

            EvolutionRequirement corruptedGrailRequirement = new EvolutionRequirement() {
                @Override
                public float getProgress(ManasRaceInstance instance, LivingEntity entity) {
                    // All or nothing, with no partial progress.
                    return CorruptedGrailItem.isCorruptionUnlocked(entity) ? 1.0F : 0.0F;
                }

                @Override
                public Component getRequirementComponent(
                        ManasRaceInstance instance, LivingEntity entity) {
                    return Component.translatable(
                            "fate_tensura_addon.evolution_menu.corrupted_grail_requirement");
                }
            };

            // Insertion order keeps the magicule requirement listed before the grail; each carries
            // a weight of 50.
            Map<EvolutionRequirement, Float> requirements = new LinkedHashMap<>();
            requirements.put(magiculeRequirement, 50.0F);
            requirements.put(corruptedGrailRequirement, 50.0F);
            return requirements;
        }

        return defaultEvolutionRequirement();
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    @Nullable
    public static NeroRace of(LivingEntity entity) {
        // Null when the entity has no race or its race is not a Nero tier.
        ManasRace race = RaceAPI.getRaceFrom(entity)
                .getRace()
                .map(ManasRaceInstance::getRace)
                .orElse(null);
        return race instanceof NeroRace nero ? nero : null;
    }

    public static boolean isNero(LivingEntity entity) {
        return of(entity) != null;
    }

    /** Id of the race for a given path and stage. */
    public static ResourceLocation id(Path path, int stage) {
        return AllRaces.nero(path, stage);
    }
}
