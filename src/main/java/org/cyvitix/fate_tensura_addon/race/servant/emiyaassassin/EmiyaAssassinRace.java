/*
 * Shared base for the five forms of this servant race. Each form overrides the four isMinimum
 * flags cumulatively, so a later form also answers true for every earlier tier. Those flags drive
 * two things: the skill list built by getIntrinsicLearnable, and the number that stage reads from
 * an entity's current race. evolveMagecraft uses that stage to swap a mastered magecraft skill for
 * its successor, which changes which branch lethal picks the next time skills are listed.
 */
package org.cyvitix.fate_tensura_addon.race.servant.emiyaassassin;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.TensuraSkill;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

public abstract class EmiyaAssassinRace extends ServantRace
{
    /**
     * All four default to false. A subclass returns true for its own tier and for every earlier
     * one, so testing a single flag means "at least this far".
     */
    public boolean isMinimumFirstAscension() { return false; }
    public boolean isMinimumSecondAscension() { return false; }
    public boolean isMinimumThirdAscension() { return false; }
    public boolean isMinimumLastAscension()  { return false; }
    
    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance raceInstance, LivingEntity entity)
    {
        List<TensuraSkill> skills = new ArrayList<>();
        
        skills.add(PersonalFateSkill.HASSAN_PRESENCE_CONCEALMENT.get());
        skills.add(IntrinsicFateSkill.INDEPENDENT_ACTION.get(FateClassSkillRank.A).get());
        
        if (isMinimumFirstAscension())
        {
            // Exactly one skill of this pair is offered: the successor once lethal reports it as
            // earned, otherwise the magecraft skill.
            skills.add(lethal(entity) ? PersonalFateSkill.LETHAL_SUPPRESSION.get()
                                      : PersonalFateSkill.MAGUS_KILLER_MAGECRAFT.get());
        }
        
        if (isMinimumSecondAscension())
        {
            skills.add(NoblePhantasmFateSkill.MYSTERY_BISECTION.get());
        }
        
        if (isMinimumThirdAscension())
        {
            skills.add(PersonalFateSkill.AFFECTION_OF_THE_HOLY_GRAIL.get());
        }
        
        if (isMinimumLastAscension())
        {
            skills.add(PersonalFateSkill.SCAPEGOAT.get());
            skills.add(NoblePhantasmFateSkill.CHRONOS_ROSE.get());
        }
        
        return skills;
    }
    
    /**
     * Returns true if the successor skill is already learned, or if the race is at second
     * ascension or later and the magecraft skill is learned and mastered. For example, a
     * first-ascension entity with mastered magecraft still gets false, because its
     * second-ascension flag is false.
     */
    private boolean lethal(LivingEntity entity)
    {
        SkillStorage learned = SkillAPI.getSkillsFrom(entity);
        return learned.getSkill(PersonalFateSkill.LETHAL_SUPPRESSION.get()).isPresent() ||
               (isMinimumSecondAscension() && learned.getSkill(PersonalFateSkill.MAGUS_KILLER_MAGECRAFT.get()).map(i -> i.isMastered(entity)).orElse(false));
    }
    
    public static void evolveMagecraft(LivingEntity entity)
    {
        // stage gives -1 for other races and 0 or 1 for the early forms, so only second ascension
        // and later get past this check.
        if (EmiyaAssassinRace.stage(entity) < 2) return;
        
        SkillStorage skills = SkillAPI.getSkillsFrom(entity);
        Optional<ManasSkillInstance> magecraft = skills.getSkill(PersonalFateSkill.MAGUS_KILLER_MAGECRAFT.get());
        if (magecraft.isEmpty() || !magecraft.get().isMastered(entity)) return;
        
        // Drops the mastered skill and learns its successor. Players also get a dark red message,
        // and the false argument sends it to chat rather than the action bar.
        skills.forgetSkill(PersonalFateSkill.MAGUS_KILLER_MAGECRAFT.get());
        skills.learnSkill(PersonalFateSkill.LETHAL_SUPPRESSION.get());
        
        if (entity instanceof Player player)
        {
            player.displayClientMessage(Component.translatable("fate_tensura_addon.skill.lethal_suppression.gained")
                                                 .withStyle(ChatFormatting.DARK_RED), false);
        }
    }
    
    public static int stage(LivingEntity entity)
    {
        // Missing race data becomes null, which fails the instanceof test and yields -1.
        ManasRace race = RaceAPI.getRaceFrom(entity).getRace().map(ManasRaceInstance::getRace).orElse(null);
        if (!(race instanceof EmiyaAssassinRace emiyaRace)) return -1;
        
        // Checks the highest flag first. Because the flags are cumulative, a third-ascension race
        // also answers true for the first tier, so checking in ascending order would report 1.
        if (emiyaRace.isMinimumLastAscension())   return 4;
        if (emiyaRace.isMinimumThirdAscension())  return 3;
        if (emiyaRace.isMinimumSecondAscension()) return 2;
        if (emiyaRace.isMinimumFirstAscension())  return 1;
        return 0;
    }
    
    public static boolean isEmiyaAssassin(LivingEntity entity)
    {
        return stage(entity) >= 0;
    }
}
