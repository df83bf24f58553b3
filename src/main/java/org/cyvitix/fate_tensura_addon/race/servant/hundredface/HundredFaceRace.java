package org.cyvitix.fate_tensura_addon.race.servant.hundredface;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * The Hundred Face evolution line: Base -> First Ascension -> Second Ascension -> Third Ascension -> Last Ascension.
 * Each stage unlocks one more intrinsic skill in {@link #getIntrinsicLearnable}.
 */
public abstract class HundredFaceRace extends ServantRace {
    /** Stage ≥ 1 — from First Ascension on (Library of Knowledge). */
    public boolean isMinimumFirstAscension() { return false; }

    /** Stage ≥ 2 — from Second Ascension on (All Kind of Specialisation). */
    public boolean isMinimumSecondAscension() { return false; }

    /** Stage ≥ 3 — from Third Ascension on (Battle Retreat). */
    public boolean isMinimumThirdAscension() { return false; }

    /** Stage ≥ 4 — Last Ascension only (Hundred Face Self Modification). */
    public boolean isMinimumLastAscension() { return false; }

    /**
     * The stage comes from the isMinimum flags alone, so a new stage class only needs to override
     * those.
     */
    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance instance, LivingEntity entity) {
        return skills(stageOf(this));
    }

    /** The intrinsic skill set for the given stage; each stage adds to the ones before it. */
    public static List<TensuraSkill> skills(int stage) {
        // A new mutable list on each call, so callers may change it without affecting others.
        List<TensuraSkill> skills = new ArrayList<>();
        // These two are granted at every stage, even for a negative stage.
        skills.add(PersonalFateSkill.HASSAN_PRESENCE_CONCEALMENT.get());
        skills.add(NoblePhantasmFateSkill.ZABANIYA_DELUSIONAL_ILLUSION.get());
        // Thresholds are cumulative: skills(2) returns four entries, and any stage above 4 behaves
        // as 4.
        if (stage >= 1) skills.add(PersonalFateSkill.LIBRARY_OF_KNOWLEDGE.get());
        if (stage >= 2) skills.add(PersonalFateSkill.ALL_KIND_OF_SPECIALISATION.get());
        if (stage >= 3) skills.add(PersonalFateSkill.BATTLE_RETREAT.get());
        if (stage >= 4) skills.add(PersonalFateSkill.HUNDRED_FACE_SELF_MODIFICATION.get());
        return skills;
    }

    private static int stageOf(HundredFaceRace race) {
        // Checked from the highest down, so a race with several flags set gets its highest stage,
        // even if a lower flag is unset.
        if (race.isMinimumLastAscension()) return 4;
        if (race.isMinimumThirdAscension()) return 3;
        if (race.isMinimumSecondAscension()) return 2;
        if (race.isMinimumFirstAscension()) return 1;
        return 0;
    }

    /**
     * The highest {@code isMinimum*Ascension} stage the entity is at (0 = base / pre-First), or -1 if it isn't in the Hundred Face line.
     */
    public static int stage(LivingEntity entity) {
        // Null when the entity has no race, which the instanceof test turns into -1.
        ManasRace race = RaceAPI.getRaceFrom(entity).getRace().map(ManasRaceInstance::getRace).orElse(null);
        return race instanceof HundredFaceRace hundred ? stageOf(hundred) : -1;
    }

    public static boolean isHundredFace(LivingEntity entity) {
        // True for the Base stage (0) as well.
        return stage(entity) >= 0;
    }
}
