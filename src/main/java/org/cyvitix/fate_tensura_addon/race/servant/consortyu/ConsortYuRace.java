package org.cyvitix.fate_tensura_addon.race.servant.consortyu;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.TensuraSkill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Shared helpers for the Consort Yu race branch. Per-ascension subclasses
 * override the min-ascension getters; intrinsic Consort-Yu skills additionally
 * check those getters in {@link #getIntrinsicLearnable} so the right skill set
 * lands at each stage.
 */
public abstract class ConsortYuRace extends ServantRace {
    /**
     * All three default to false, so Base gets only the two common skills. Each subclass turns on
     * the tiers it has reached, and a later stage must keep the earlier flags true or it loses
     * those skills.
     */
    public boolean isMinimumFirstAscension() { return false; }
    public boolean isMinimumSecondAscension() { return false; }
    public boolean isMinimumLastAscension() { return false; }

    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance race, LivingEntity livingEntity) {
        // A new list is built on every call. Entries follow tier order: the two common skills,
        // then Feathered Being, the bloodsucking variant and Eternal Lament.
        List<TensuraSkill> skills = new ArrayList<>();
        skills.add(PersonalFateSkill.CONSORT_YU_PRESENCE_CONCEALMENT.get());
        skills.add(PersonalFateSkill.INCARNATED_SPIRIT.get());

        if (this.isMinimumFirstAscension()) {
            skills.add(PersonalFateSkill.FEATHERED_BEING_OF_THE_XIAN_REALM.get());
        }

        // If the player already owns Essence-Draining Noblewoman, keep that
        // variant instead of offering Consort Yu's Bloodsucking.
        if (this.isMinimumSecondAscension()) {
            // Exactly one bloodsucking variant is added, never both. The choice depends on the
            // entity's current skills, so the result can differ between calls.
            skills.add(hasEssenceDrainingNoblewoman(livingEntity)
                    ? PersonalFateSkill.ESSENCE_DRAINING_NOBLEWOMAN.get()
                    : PersonalFateSkill.CONSORT_YU_BLOODSUCKING.get());
        }

        if (this.isMinimumLastAscension()) {
            skills.add(NoblePhantasmFateSkill.ETERNAL_LAMENT.get());
        }
        return skills;
    }

    /**
     * Reads the entity's live skill storage, so this turns true as soon as the skill is learned.
     */
    protected static boolean hasEssenceDrainingNoblewoman(LivingEntity livingEntity) {
        return SkillAPI.getSkillsFrom(livingEntity)
                .getSkill(PersonalFateSkill.ESSENCE_DRAINING_NOBLEWOMAN.get())
                .isPresent();
    }

    /** Replaces Consort Yu's Bloodsucking with Essence-Draining Noblewoman if the entity owns the former. */
    public static void evolveBloodsuckingIfEligible(LivingEntity livingEntity) {
        ManasSkill bloodsucking = PersonalFateSkill.CONSORT_YU_BLOODSUCKING.get();
        ManasSkill essenceDraining = PersonalFateSkill.ESSENCE_DRAINING_NOBLEWOMAN.get();
        SkillStorage skills = SkillAPI.getSkillsFrom(livingEntity);
        // An entity without Bloodsucking is left untouched, and a second call after the swap
        // returns here.
        if (skills.getSkill(bloodsucking).isEmpty()) return;

        // Forgetting comes before learning, so the entity never holds both variants at once.
        skills.forgetSkill(bloodsucking);
        skills.learnSkill(essenceDraining);
    }
}
