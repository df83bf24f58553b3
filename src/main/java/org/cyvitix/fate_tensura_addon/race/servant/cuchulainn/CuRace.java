package org.cyvitix.fate_tensura_addon.race.servant.cuchulainn;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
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
import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.config.race.CuChulainnConfig;
import org.cyvitix.fate_tensura_addon.item.CorruptedGrailItem;
import org.cyvitix.fate_tensura_addon.magus.Magecraft;
import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;
import org.jetbrains.annotations.Nullable;

/**
 * Base for all Cu Chulainn forms: the unawakened base and the four stages of the
 * Lancer, Caster and Berserker lines.
 */
public abstract class CuRace extends ServantRace {

    /** Which line this stage belongs to. */
    public enum Path { LANCER, CASTER, BERSERKER }

    /** Suffixes of the per-stage config field names, indexed by {@code stage() - 1}. */
    private static final String[] STAGE_NAMES = {"First", "Second", "Third", "Last"};

    /** 0 = unawakened base, 1..4 = First..Last stage of a line. */
    public abstract int stage();

    public abstract Path path();

    /** Looks up this form's config field by path and stage name, falling back to the base config. */
    @Override
    public RaceConfig.Default getDefaultConfig() {
        // Null when no config is registered; the Base of a fresh instance is used then.
        CuChulainnConfig cu = ConfigRegistry.getConfig(CuChulainnConfig.class);
        if (cu == null) {
            return new CuChulainnConfig().Base;
        }
        if (stage() == 0) {
            return cu.Base;
        }
        // Builds the public field name: CASTER at stage 2 gives "Caster" + "Second" =
        // "CasterSecond". Stage must be 1..4 here, or the array index throws.
        String name = path().name().charAt(0) + path().name().substring(1).toLowerCase(Locale.ROOT)
                + STAGE_NAMES[stage() - 1];
        try {
            // A missing or non-public field falls back to Base instead of failing.
            return (RaceConfig.Default) CuChulainnConfig.class.getField(name).get(cu);
        } catch (ReflectiveOperationException e) {
            return cu.Base;
        }
    }

    // --- Skills ----------------------------------------------------------------

    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance raceInstance, LivingEntity player) {
        List<TensuraSkill> skills = new ArrayList<>();
        Path path = path();
        int stage = stage();
        boolean berserker = path == Path.BERSERKER;
        // Only the keep-if-learned checks at stages 2 and 3 read this.
        SkillStorage storage = SkillAPI.getSkillsFrom(player);

        // Every form: Magic Resistance C and Divinity, which is rank C for Berserker
        // stages and rank B otherwise.
        skills.add(IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.C).get());
        skills.add(IntrinsicFateSkill.DIVINITY.get(berserker && stage >= 1 ? FateClassSkillRank.C : FateClassSkillRank.B).get());

        // 1st onward: Protection from Arrows; Haunted Land Territory (Caster only) / the
        // mad enhancement (Berserker only); Gae Bolg (Lancer only) / Gae Bolg Alter
        // (Berserker only).
        if (stage >= 1) {
            skills.add(PersonalFateSkill.PROTECTION_FROM_ARROWS.get());
            if (path == Path.CASTER) {
                skills.add(PersonalFateSkill.HAUNTED_LAND_TERRITORY.get());
            }
            if (berserker) {
                skills.add(PersonalFateSkill.CU_MAD_ENHANCEMENT.get());
            }
            if (path == Path.LANCER) {
                skills.add(NoblePhantasmFateSkill.GAE_BOLG.get());
            }
            if (berserker) {
                skills.add(NoblePhantasmFateSkill.GAE_BOLG_ALTER.get());
            }
        }

        // 2nd onward: keep Ath-Ngabla or The Mad King if already learned, otherwise
        // Battle Continuation.
        if (stage >= 2) {
            // Ath-Ngabla is checked first, so if both are learned, only it is listed.
            if (storage.getSkill(PersonalFateSkill.ATH_NGABLA.get()).isPresent()) {
                skills.add(PersonalFateSkill.ATH_NGABLA.get());
            } else if (storage.getSkill(PersonalFateSkill.THE_MAD_KING.get()).isPresent()) {
                skills.add(PersonalFateSkill.THE_MAD_KING.get());
            } else {
                skills.add(PersonalFateSkill.CU_BATTLE_CONTINUATION.get());
            }
        }

        // Last stage: per-path finisher — Gae Bolg Barbed (Lancer), Wicker Man
        // (Caster), Gae Bolg Carnage + Curruid Coinchenn (Berserker).
        if (stage >= 4) {
            if (path == Path.LANCER) {
                skills.add(NoblePhantasmFateSkill.GAE_BOLG_BARBED.get());
            }
            if (path == Path.CASTER) {
                skills.add(NoblePhantasmFateSkill.WICKER_MAN.get());
            }
            if (berserker) {
                skills.add(NoblePhantasmFateSkill.GAE_BOLG_CARNAGE.get());
                skills.add(NoblePhantasmFateSkill.CURRUID_COINCHENN.get());
            }
        }

        // 3rd onward: Berserker takes Madness of the Spirit; Lancer/Caster keep At The Well
        // if already learned, otherwise Disengage.
        if (stage >= 3) {
            // Berserker ignores At The Well even when it is learned.
            if (berserker) {
                skills.add(PersonalFateSkill.MADNESS_OF_THE_SPIRIT.get());
            } else if (storage.getSkill(PersonalFateSkill.AT_THE_WELL.get()).isPresent()) {
                skills.add(PersonalFateSkill.AT_THE_WELL.get());
            } else {
                skills.add(PersonalFateSkill.CU_DISENGAGE.get());
            }
        }
        return skills;
    }

    /**
     * After the usual rewards, a Berserker form loses rank B Divinity, since its
     * intrinsic Divinity is rank C.
     */
    @Override
    public void triggerEvolutionRewards(ManasRaceInstance riInstance, LivingEntity player) {
        // Super runs first, so the forget acts on whatever the usual rewards left.
        super.triggerEvolutionRewards(riInstance, player);
        if (path() == Path.BERSERKER) {
            SkillAPI.getSkillsFrom(player).forgetSkill(IntrinsicFateSkill.DIVINITY.get(FateClassSkillRank.B).get());
        }
    }

    // --- Evolution tree --------------------------------------------------------

    private static @Nullable ManasRace race(Path path, int stage) {
        // Null when the id from AllRaces.cu is not registered.
        return RaceAPI.getRaceRegistry().get(AllRaces.cu(path, stage));
    }

    /** Base → {First Lancer, First Caster, First Berserker}. A line stage → its {@code +1} of the same line. */
    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceInstance, LivingEntity player) {
        List<ManasRace> next = new ArrayList<>();
        if (stage() == 0) {
            // Follows Path declaration order, so Lancer First becomes the default evolution when
            // it is registered.
            for (Path path : Path.values()) {
                ManasRace race = race(path, 1);
                // Unregistered branches are skipped, so the list may be shorter or empty.
                if (race != null) next.add(race);
            }
        } else if (stage() < 4) {
            ManasRace race = race(path(), stage() + 1);
            if (race != null) next.add(race);
        }
        return next;
    }

    /** The first next evolution, or null when there is none. */
    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity player) {
        List<ManasRace> next = getNextEvolutions(raceInstance, player);
        // Null for Last stages and when no next race is registered.
        return next.isEmpty() ? null : next.get(0);
    }

    /** Magecraft skills the player has mastered, for the Caster path's requirement. */
    public static int masteredMagecraft(LivingEntity player) {
        int n = 0;
        for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(player).getLearnedSkills()) {
            // Counts only learned skills that are both Magecraft and mastered; with none, the
            // result is 0.
            if (instance.getSkill() instanceof Magecraft && instance.isMastered(player)) {
                n++;
            }
        }
        return n;
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity player) {
        // Only the first Caster and Berserker stages have their own requirements.
        if (path() == Path.LANCER || stage() != 1) {
            return defaultEvolutionRequirement();
        }
        // Read once here and captured by the EP requirement below.
        double threshold = evolutionThreshold();
        EvolutionRequirement magicule = new EvolutionRequirement() {
            @Override
            public float getProgress(ManasRaceInstance riInstance, LivingEntity entity) {
                // Max magicule plus max aura over the threshold, capped at 1: 40000 EP against a
                // threshold of 100000 gives 0.4.
                return (float) Math.min(1.0D, (EnergyHelper.getMaxMagicule(entity) + EnergyHelper.getMaxAura(entity)) / threshold);
            }

            @Override
            public Component getRequirementComponent(ManasRaceInstance riInstance, LivingEntity entity) {
                return Component.translatable("tensura.evolution_menu.ep_requirement", threshold);
            }
        };
        // Caster: mastered Magecraft skills; Berserker: corruption unlocked via the Corrupted Grail.
        EvolutionRequirement grail = path() == Path.CASTER ? new EvolutionRequirement() {
            @Override
            public float getProgress(ManasRaceInstance riInstance, LivingEntity entity) {
                // Float division before the cap: 4 mastered skills out of 10 give 0.4, and 12 give
                // 1.
                return Math.min(1.0F, (float) masteredMagecraft(entity) / CASTER_MAGECRAFT);
            }

            @Override
            public Component getRequirementComponent(ManasRaceInstance riInstance, LivingEntity entity) {
                return Component.translatable("fate_tensura_addon.evolution_menu.mastered_magecraft_requirement", CASTER_MAGECRAFT);
            }
        } : new EvolutionRequirement() {
            @Override
            public float getProgress(ManasRaceInstance riInstance, LivingEntity entity) {
                // All or nothing, with no partial progress.
                return CorruptedGrailItem.isCorruptionUnlocked(entity) ? 1.0F : 0.0F;
            }

            @Override
            public Component getRequirementComponent(ManasRaceInstance riInstance, LivingEntity entity) {
                return Component.translatable("fate_tensura_addon.evolution_menu.corrupted_grail_requirement");
            }
        };
        // Insertion order keeps the EP requirement listed first; both requirements carry the same
        // weight of 50.
        Map<EvolutionRequirement, Float> requirements = new LinkedHashMap<>();
        requirements.put(magicule, 50.0F);
        requirements.put(grail, 50.0F);
        return requirements;
    }

    /** Mastered Magecraft skills needed for full progress on the Caster requirement. */
    public static final int CASTER_MAGECRAFT = 10;

    // --- Lookup helpers --------------------------------------------------------

    /** The entity's race as a Cu form, or null if it is not one. */
    public static @Nullable CuRace of(LivingEntity entity) {
        // An entity with no race instance maps to null here.
        ManasRace race = RaceAPI.getRaceFrom(entity).getRace().map(ManasRaceInstance::getRace).orElse(null);
        return race instanceof CuRace cu ? cu : null;
    }

    /** The entity's Cu stage, or -1 if it is not a Cu form. */
    public static int stage(LivingEntity entity) {
        CuRace cu = of(entity);
        // -1 never collides with a real stage, which runs from 0 to 4.
        return cu == null ? -1 : cu.stage();
    }

    public static @Nullable Path path(LivingEntity entity) {
        CuRace cu = of(entity);
        // Null for entities that are not Cu forms.
        return cu == null ? null : cu.path();
    }

    public static boolean isCu(LivingEntity entity) {
        return of(entity) != null;
    }
}
