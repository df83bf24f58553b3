package org.cyvitix.fate_tensura_addon.race.servant.vladiii;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.ability.skill.intrinsic.classskill.FateClassSkillRank;
import org.cyvitix.fate_tensura_addon.registry.skill.IntrinsicFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

/**
 * Berserker branch of the Vlad III ascensions:
 * 2nd ascension grants Legend of Dracula, Mad Enhancement, Shapeshifter and Bloodsucking;
 * 3rd ascension grants Fearsome Immortal when eligible, otherwise Battle Continuation;
 * last ascension grants Kazikli Bey (Bloodstained King of Demons).
 */
public abstract class BerserkerVladIIIRace extends VladIIIRace {
    /**
     * Builds a new list from the ascension flags on each call, so a stage also gets every skill of
     * the stages before it. Example: the third ascension yields six skills, the last ascension
     * seven.
     */
    @Override
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance instance, LivingEntity player) {
        List<TensuraSkill> skillList = new ArrayList<>();
        // Always granted, even at the berserker base stage with no flags set.
        skillList.add(IntrinsicFateSkill.MAGIC_RESISTANCE.get(FateClassSkillRank.B).get());
        if (isMinimumSecondAscension()) {
            skillList.add(NoblePhantasmFateSkill.LEGEND_OF_DRACULA.get());
            skillList.add(PersonalFateSkill.MAD_ENHANCEMENT.get());
            skillList.add(PersonalFateSkill.SHAPESHIFTER.get());
            skillList.add(PersonalFateSkill.BLOODSUCKING.get());
        }
        if (isMinimumThirdAscension()) {
            // Checked against the player at call time, so the choice can differ between calls.
            // Only one of the two skills is ever added.
            skillList.add(hasFearsomeImmortal(player)
                ? PersonalFateSkill.FEARSOME_IMMORTAL.get()
                : PersonalFateSkill.BATTLE_CONTINUATION.get());
        }
        if (isMinimumLastAscension()) {
            skillList.add(NoblePhantasmFateSkill.KAZIKLI_BEY_BLOODSTAINED_KING_DEMON.get());
        }
        return skillList;
    }
}
