/*
 * Drives the Azrael races from two abstract values, path() and stage(). Subclasses only report
 * those, and this base turns them into a config lookup, a learnable-skill list, the evolution tree
 * and the evolution requirements. The stage-0 race branches to stage 1 of both roads, and later
 * stages climb their own road up to stage 4, which offers no further evolution. Config is fetched
 * by reflection on a field name built from path and stage, so renaming an AzraelConfig field
 * quietly drops that stage back to Base. Static helpers at the end report on an entity's current
 * race and return -1 or null when it is not an Azrael.
 */
package org.cyvitix.fate_tensura_addon.race.servant.azrael;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.azrael.AzraelKills;
import org.cyvitix.fate_tensura_addon.config.race.AzraelConfig;
import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.jetbrains.annotations.Nullable;

/**
 * Shared base for the Azrael races. The base race (stage 0) branches into two roads,
 * Old Man and Angel, each with stages 1..4.
 *
 * <p>Each stage reads its {@link RaceConfig.Default} from a field on {@link AzraelConfig}
 * named {@code Base} or {@code <Path><Stage>}; a missing field falls back to
 * {@link AzraelConfig#Base}.
 */
public abstract class AzraelRace extends ServantRace {

    /**
     * The two roads. The order of Path.values() decides which road getNextEvolutions lists first,
     * and so it decides the base race's default evolution (OLD_MAN).
     */
    public enum Path { OLD_MAN, ANGEL }

    /** Stage suffixes of the config field names, for stages 1..4. */
    private static final String[] STAGE_NAMES = {"First", "Second", "Third", "Last"};

    /** Which road this race is on. The base race reports {@link Path#OLD_MAN}. */
    public abstract Path path();

    /** The rung on this road, 0..4. */
    public abstract int stage();

    /**
     * Builds the field name from path and stage: for example, ANGEL at stage 3 gives "Angel" +
     * STAGE_NAMES[2] = "AngelThird". stage() must lie in 0..4. Any other value would index outside
     * STAGE_NAMES, and only reflection errors are caught.
     */
    @Override
    public RaceConfig.Default getDefaultConfig() {
        AzraelConfig configs = ConfigRegistry.getConfig(AzraelConfig.class);
        // Without a registered config, a freshly built AzraelConfig supplies its Base defaults.
        if (configs == null) return new AzraelConfig().Base;
        if (stage() == 0) return configs.Base;

        String side = path() == Path.ANGEL ? "Angel" : "OldMan";
        String field = side + STAGE_NAMES[stage() - 1];        // OldManLast, AngelFirst, ...
        try {
            // getField finds only public fields, so a stage field must be public to be used, and
            // it must hold a RaceConfig.Default for the cast to succeed.
            return (RaceConfig.Default) AzraelConfig.class.getField(field).get(configs);
        } catch (ReflectiveOperationException e) {
            return configs.Base;                               // no field for this stage
        }
    }

    /**
     * Rebuilds the list on every call from path, stage and the skills the entity already holds.
     * The base race also reports OLD_MAN, so only the stage test keeps it on the plain skills.
     */
    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance instance, LivingEntity entity) {
        List<TensuraSkill> learnable = new ArrayList<>();
        boolean assassin = path() == Path.OLD_MAN && stage() >= 1;   // the base race keeps the plain skills
        boolean angel = path() == Path.ANGEL;

        // -- shared by every stage --
        learnable.add(assassin
                ? (TensuraSkill) IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.B).get()
                : (TensuraSkill) PersonalFateSkill.AZRAEL_MAGIC_RESISTANCE.get());
        // Each shared slot holds exactly one skill, chosen by the assassin flag, so the two roads
        // never list both forms.
        learnable.add(assassin
                ? (TensuraSkill) PersonalFateSkill.AZRAEL_PRESENCE_CONCEALMENT_A.get()
                : (TensuraSkill) PersonalFateSkill.AZRAEL_PRESENCE_CONCEALMENT.get());
        learnable.add((TensuraSkill) IntrinsicFateSkill.INDEPENDENT_ACTION.get(FateClassSkillRank.B).get());
        learnable.add((TensuraSkill) NoblePhantasmFateSkill.AZRAEL_SWORD.get());

        // -- Old Man road --
        if (!assassin) learnable.add((TensuraSkill) PersonalFateSkill.ANGELIC_BODY.get());
        if (assassin) {
            learnable.add((TensuraSkill) PersonalFateSkill.NATURAL_BODY.get());
            // If ABYSS_OF_DEATH is already held, it is offered in place of
            // AZRAEL_BATTLE_CONTINUATION, so the list follows the upgraded form.
            boolean hasMalak = SkillAPI.getSkillsFrom(entity)
                    .getSkill((ManasSkill) PersonalFateSkill.ABYSS_OF_DEATH.get()).isPresent();
            learnable.add(hasMalak ? (TensuraSkill) PersonalFateSkill.ABYSS_OF_DEATH.get()
                    : (TensuraSkill) PersonalFateSkill.AZRAEL_BATTLE_CONTINUATION.get());

            learnable.add((TensuraSkill) PersonalFateSkill.UNCROWNED_MARTIAL_ARTS.get());
            // The stage gates add up. An Old Man stage-4 entity collects every block from stage 2
            // upward: PROTECTION_OF_FATE, SHIELD_OF_FATE, an Evening Bell skill, AT_THE_BOUNDARY
            // and AZRAEL_NP.
            if (stage() >= 2) {
                learnable.add((TensuraSkill) PersonalFateSkill.PROTECTION_OF_FATE.get());
                learnable.add((TensuraSkill) NoblePhantasmFateSkill.SHIELD_OF_FATE.get());
            }
            if (stage() >= 3) {
                boolean hasDust = SkillAPI.getSkillsFrom(entity)
                        .getSkill((ManasSkill) PersonalFateSkill.EVENING_BELL_DUST.get()).isPresent();
                learnable.add(hasDust ? (TensuraSkill) PersonalFateSkill.EVENING_BELL_DUST.get()
                        : (TensuraSkill) PersonalFateSkill.EVENING_BELL.get());
            }
            if (stage() >= 4) {
                learnable.add((TensuraSkill) PersonalFateSkill.AT_THE_BOUNDARY.get());
                learnable.add((TensuraSkill) NoblePhantasmFateSkill.AZRAEL_NP.get());
            }
        }

        // -- Angel road: Malak al-Mawt gives way to Si Zabaniya at the last stage --
        if (angel) {
            // Angel stage 1 thus holds the four shared skills, ANGELIC_BODY, PROTECTION_OF_FATE_A
            // and MALAK_AL_MAWT. At stage 4, SI_ZABANIYA replaces MALAK_AL_MAWT.
            learnable.add((TensuraSkill) PersonalFateSkill.PROTECTION_OF_FATE_A.get());
            learnable.add(stage() >= 4 ? (TensuraSkill) NoblePhantasmFateSkill.SI_ZABANIYA.get()
                    : (TensuraSkill) NoblePhantasmFateSkill.MALAK_AL_MAWT.get());
            if (stage() >= 2) {
                learnable.add((TensuraSkill) PersonalFateSkill.THIRTY_BIRDS.get());
                learnable.add((TensuraSkill) NoblePhantasmFateSkill.BOOK_OF_DEATH.get());
            }
            if (stage() >= 3) {
                learnable.add((TensuraSkill) PersonalFateSkill.ZAQQUM_TREE.get());
            }
            if (stage() >= 4) {
                learnable.add((TensuraSkill) PersonalFateSkill.ORGANISER.get());
            }
        }
        return learnable;
    }

    /**
     * The inherited rewards run first. The condition below matches the assassin flag in
     * getIntrinsicLearnable, so the three skills it forgets are exactly the non-assassin
     * alternatives listed there.
     */
    @Override
    public void triggerEvolutionRewards(ManasRaceInstance instance, LivingEntity entity) {
        super.triggerEvolutionRewards(instance, entity);
        // the Old Man road drops the skills only the base and Angel races use
        if (!(path() == Path.OLD_MAN && stage() >= 1)) return;
        SkillStorage skillStorage = SkillAPI.getSkillsFrom(entity);

        skillStorage.forgetSkill((ManasSkill) PersonalFateSkill.ANGELIC_BODY.get());
        skillStorage.forgetSkill((ManasSkill) PersonalFateSkill.AZRAEL_MAGIC_RESISTANCE.get());
        skillStorage.forgetSkill((ManasSkill) PersonalFateSkill.AZRAEL_PRESENCE_CONCEALMENT.get());
    }

    // -- branching --

    private static @Nullable ManasRace race(Path path, int stage) {
        // Returns null when no race is registered for the key that AllRaces.azrael gives for this
        // path and stage. Callers skip nulls rather than adding them.
        return RaceAPI.getRaceRegistry().get(AllRaces.azrael(path, stage));
    }

    /**
     * Stage 4 falls through both branches and returns an empty list.
     */
    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
        List<ManasRace> next = new ArrayList<>();
        if (stage() == 0) {
            for (Path path : Path.values()) {               // the base race offers the first stage of both roads
                ManasRace race = race(path, 1);
                if (race != null) next.add(race);
            }
        } else if (stage() < 4) {
            ManasRace upper = race(path(), stage() + 1);    // later stages stay on the same road
            if (upper != null) next.add(upper);
        }
        return next;
    }

    /** The first of the next evolutions, or null at the last stage. */
    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
        // For the base race this is Old Man stage 1, since OLD_MAN comes first in Path.values().
        // If that race is not registered, Angel stage 1 becomes the default.
        List<ManasRace> next = getNextEvolutions(instance, entity);
        return next.isEmpty() ? null : next.get(0);
    }

    /**
     * Angel stages other than 2 need 50% EP and 50% of a stage-specific deed;
     * every other stage uses the default requirement.
     */
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
        // Old Man stages, the base race (which reports OLD_MAN) and Angel stage 2 all take this
        // early return.
        if (path() != Path.ANGEL || stage() == 2) return this.defaultEvolutionRequirement();

        double threshold = this.evolutionThreshold();
        EvolutionRequirement magicule = new EvolutionRequirement() {
            @Override
            public float getProgress(ManasRaceInstance instance, LivingEntity entity) {
                // Progress is max magicule plus max aura divided by the threshold, capped at 1.
                // For example, 30,000 EP against a 60,000 threshold gives 0.5.
                return (float) Math.min(1, (EnergyHelper.getMaxMagicule(entity)
                        + EnergyHelper.getMaxAura(entity)) / threshold);
            }

            @Override
            public Component getRequirementComponent(ManasRaceInstance instance, LivingEntity entity) {
                return Component.translatable("tensura.evolution_menu.ep_requirement", threshold);
            }
        };

        // A LinkedHashMap keeps insertion order, so the EP entry is listed before the deed
        // whenever the map is iterated.
        Map<EvolutionRequirement, Float> requirements = new LinkedHashMap<>();
        requirements.put(magicule, 50F);
        // Stage 1 needs one boss slain with the sword, with the boolean turned into 0 or 1. Stage
        // 3 needs 30 malakKills. The default branch, reached only at stage 4 because stages 0 and
        // 2 returned early, needs 19 malakBosses.
        requirements.put(switch (stage()) {
            case 1 -> deed(bearer -> AzraelKills.bossSlainWithSword(bearer) ? 1 : 0, 1,
                    "fate_tensura_addon.evolution_menu.azrael_boss_requirement");
            case 3 -> deed(AzraelKills::malakKills, 30,
                    "fate_tensura_addon.evolution_menu.malak_kills_requirement");
            default -> deed(AzraelKills::malakBosses, 19,
                    "fate_tensura_addon.evolution_menu.malak_bosses_requirement");
        }, 50F);
        return requirements;
    }

    /** A requirement that is met once {@code count} reaches {@code needed}. */
    private static EvolutionRequirement deed(ToIntFunction<LivingEntity> count, int needed, String key) {
        // Progress is count divided by needed, capped at 1. For example, 12 malakKills against 30
        // gives 0.4, and 45 gives 1.
        return new EvolutionRequirement() {
            @Override
            public float getProgress(ManasRaceInstance instance, LivingEntity entity) {
                return Math.min(1, count.applyAsInt(entity) / (float) needed);
            }

            @Override
            public Component getRequirementComponent(ManasRaceInstance instance, LivingEntity entity) {
                // The translation receives needed as its argument, so the menu can show the target
                // count.
                return Component.translatable(key, needed);
            }
        };
    }

    // -- queries on an entity's race --

    /** The entity's Azrael race, or null. */
    public static @Nullable AzraelRace of(LivingEntity entity) {
        // Reads the entity's current race instance. An entity without one, or with a non-Azrael
        // race, yields null.
        ManasRace race = RaceAPI.getRaceFrom(entity).getRace()
                .map(ManasRaceInstance::getRace).orElse(null);
        return race instanceof AzraelRace azrael ? azrael : null;
    }

    public static int stage(LivingEntity entity) {
        AzraelRace azrael = of(entity);
        // -1 marks a non-Azrael entity and sits below every real stage, so checks such as stage >=
        // 1 fail for it.
        return azrael == null ? -1 : azrael.stage();
    }

    /** Null for the base race. */
    public static @Nullable Path path(LivingEntity entity) {
        AzraelRace azrael = of(entity);
        // The base race reports OLD_MAN, so it is mapped to null here to keep it apart from the
        // Old Man road.
        return azrael == null || azrael.stage() == 0 ? null : azrael.path();
    }

    public static boolean angelLast(LivingEntity entity) {
        // True only for Angel stage 4, because path(entity) is null for the base race and for
        // non-Azrael entities.
        return path(entity) == Path.ANGEL && stage(entity) >= 4;
    }

    public static boolean isAzrael(LivingEntity entity) {
        // Unlike path(entity), this also counts the base race.
        return of(entity) != null;
    }
}
