/*
 * Serves as the shared base for the Medb ascension stages: each subclass switches on some of four
 * "minimum ascension" flags, and stage turns the entity's current race into a number from 0 to 4,
 * or -1 when the race is not a MedbRace. getIntrinsicLearnable builds a stage's skill list,
 * swapping a base skill for its upgrade once the base is mastered at a high enough stage.
 * onMastered makes the same swap in the entity's stored skills, onEvolved reapplies it after a
 * stage change, and grantUnlocked learns the stage- and relic-gated noble phantasms that unlocked
 * reports.
 */
package org.cyvitix.fate_tensura_addon.race.servant.medb;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.TensuraSkill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.item.medb.MedbRelics;
import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

public abstract class MedbRace extends ServantRace {
    /**
     * All four flags default to false. stage checks them from the highest down, so the highest
     * true flag decides the number.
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
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance race, LivingEntity entity) {
        List<TensuraSkill> skills = new ArrayList<>();
        skills.add(IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.B).get());
        skills.add(PersonalFateSkill.MEDB_RIDING.get());
        if (isMinimumFirstAscension()) {
            // Queen Substance replaces Golden Rule body only from the second ascension on, and
            // only when upgraded holds. At the first ascension the base skill is always listed.
            boolean queenSubstance = isMinimumSecondAscension()
                    && upgraded(entity, PersonalFateSkill.GOLDEN_RULE_BODY.get(), PersonalFateSkill.QUEEN_SUBSTANCE.get());
            skills.add(queenSubstance ? PersonalFateSkill.QUEEN_SUBSTANCE.get() : PersonalFateSkill.GOLDEN_RULE_BODY.get());
        }
        if (isMinimumSecondAscension()) {
            // This follows the same pattern one stage later: Charisma B gives way to Queen
            // Discipline from the third ascension when upgraded holds.
            boolean queenDiscipline = isMinimumThirdAscension()
                    && upgraded(entity, IntrinsicFateSkill.CHARISMA.get(FateClassSkillRank.B).get(), PersonalFateSkill.QUEEN_DISCIPLINE.get());
            skills.add(queenDiscipline ? PersonalFateSkill.QUEEN_DISCIPLINE.get() : IntrinsicFateSkill.CHARISMA.get(FateClassSkillRank.B).get());
        }
        if (isMinimumThirdAscension()) {
            skills.add(PersonalFateSkill.ALLURING_EUPHONY.get());
        }
        // Appends the noble phantasms whose stage and relic conditions are met, and a non-player
        // entity adds nothing here.
        skills.addAll(unlocked(entity, this));
        return skills;
    }

    /**
     * True when the upgrade is already learned, or when the base is learned and mastered. A base
     * that is not learned counts as not mastered.
     */
    private static boolean upgraded(LivingEntity entity, ManasSkill base, ManasSkill upgrade) {
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        return skills.getSkill(upgrade).isPresent()
                || skills.getSkill(base).map(instance -> instance.isMastered(entity)).orElse(false);
    }

    public static int stage(LivingEntity entity) {
        // An absent race or a race that is not a MedbRace gives -1. For example,
        // SecondAscensionMedbRace sets the first and second flags, fails the last and third checks
        // and returns 2.
        ManasRace race = RaceAPI.getRaceFrom(entity).getRace().map(ManasRaceInstance::getRace).orElse(null);
        if (!(race instanceof MedbRace medb)) return -1;
        if (medb.isMinimumLastAscension()) return 4;
        if (medb.isMinimumThirdAscension()) return 3;
        if (medb.isMinimumSecondAscension()) return 2;
        if (medb.isMinimumFirstAscension()) return 1;
        return 0;
    }

    public static boolean isMedb(LivingEntity entity) {
        return stage(entity) >= 0;
    }

    /**
     * Swaps a mastered Golden Rule body for Queen Substance at stage 2 or higher, and a mastered
     * Charisma B for Queen Discipline at stage 3 or higher, each only if the upgrade is not yet
     * learned. At a lower stage nothing changes, so onEvolved re-runs this after the stage rises.
     */
    public static void onMastered(LivingEntity entity, ManasSkill skill) {
        int stage = stage(entity);
        if (stage < 0) return;
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        if (skill == PersonalFateSkill.GOLDEN_RULE_BODY.get()
                && stage >= 2
                && skills.getSkill(PersonalFateSkill.QUEEN_SUBSTANCE.get()).isEmpty()) {
            // Forgetting the base before learning the upgrade leaves only the upgraded skill of
            // the pair in storage.
            skills.forgetSkill(skill);
            skills.learnSkill(PersonalFateSkill.QUEEN_SUBSTANCE.get());
        }
        ManasSkill charisma = IntrinsicFateSkill.CHARISMA.get(FateClassSkillRank.B).get();
        if (skill == charisma
                && stage >= 3
                && skills.getSkill(PersonalFateSkill.QUEEN_DISCIPLINE.get()).isEmpty()) {
            skills.forgetSkill(skill);
            skills.learnSkill(PersonalFateSkill.QUEEN_DISCIPLINE.get());
        }
    }

    // Red Mead needs the third ascension, a mastered Alluring Euphony (or the skill already learned)
    // and its relic. Circlet and Spiral Sword need the last ascension and their relic; Chariot and
    // Nameless Warrior unlock at the last ascension without a relic.
    public static List<TensuraSkill> unlocked(LivingEntity entity, MedbRace race) {
        List<TensuraSkill> skills = new ArrayList<>();
        // MedbRelics.found takes a Player, so any other entity gets an empty list.
        if (!(entity instanceof Player player)) return skills;
        SkillStorage learned = SkillAPI.getSkillsFrom(entity);
        // Already knowing My Red Mead also satisfies this check, so a learned Red Mead stays
        // listed without re-checking Alluring Euphony.
        boolean euphony = learned.getSkill(PersonalFateSkill.ALLURING_EUPHONY.get()).map(instance -> instance.isMastered(entity)).orElse(false)
                || learned.getSkill(NoblePhantasmFateSkill.MY_RED_MEAD.get()).isPresent();
        if (race.isMinimumThirdAscension() && euphony && MedbRelics.found(player, "red_mead")) {
            skills.add(NoblePhantasmFateSkill.MY_RED_MEAD.get());
        }
        if (race.isMinimumLastAscension() && MedbRelics.found(player, "circlet")) {
            skills.add(NoblePhantasmFateSkill.CONCHOBAR_PRECOGNITION.get());
        }
        if (race.isMinimumLastAscension() && MedbRelics.found(player, "spiral_sword")) {
            skills.add(NoblePhantasmFateSkill.FERGUS_RAINBOW_SWORD.get());
        }
        if (race.isMinimumLastAscension()) skills.add(NoblePhantasmFateSkill.CHARIOT_MY_LOVE.get());
        if (race.isMinimumLastAscension()) skills.add(NoblePhantasmFateSkill.MOTHER_OF_THE_NAMELESS_WARRIOR.get());
        return skills;
    }

    // Grants any unlocked skills the entity now qualifies for, announcing each new one to players.
    // Idempotent.
    public static void grantUnlocked(LivingEntity entity) {
        // The race is read from the entity, so nothing happens for an entity whose current race is
        // not a MedbRace.
        ManasRace race = RaceAPI.getRaceFrom(entity).getRace().map(ManasRaceInstance::getRace).orElse(null);
        if (!(race instanceof MedbRace medb)) return;
        SkillStorage learned = SkillAPI.getSkillsFrom(entity);
        for (TensuraSkill skill : unlocked(entity, medb)) {
            // Skipping skills that are already learned means only newly learned skills trigger the
            // gold chat message.
            if (learned.getSkill(skill).isPresent()) continue;
            learned.learnSkill(skill);
            if (entity instanceof Player player) {
                player.displayClientMessage(Component
                        .translatable("fate_tensura_addon.medb.unlocked", skill.getName())
                        .withStyle(ChatFormatting.GOLD), false);
            }
        }
    }

    // Call after evolving to a new Medb ascension. Re-runs onMastered for an already-mastered
    // Golden Rule body or Charisma so the upgrade for the new stage is applied.
    public static void onEvolved(LivingEntity entity) {
        // onMastered reads the current stage itself, so this has to run after the new race is
        // recorded, or the old stage's thresholds apply. For a non-Medb entity, onMastered returns
        // early.
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        skills.getSkill(PersonalFateSkill.GOLDEN_RULE_BODY.get())
                .filter(instance -> instance.isMastered(entity))
                .ifPresent(instance -> onMastered(entity, instance.getSkill()));
        skills.getSkill(IntrinsicFateSkill.CHARISMA.get(FateClassSkillRank.B).get())
                .filter(instance -> instance.isMastered(entity))
                .ifPresent(instance -> onMastered(entity, instance.getSkill()));
    }
}
