/*
 * Shared base for the Chacha race stages, built around four ascension flags that all default to
 * false. Each stage subclass turns on a cumulative run of these flags, so a higher stage also
 * reports every lower one. getIntrinsicLearnable builds the learnable skill list from the flags.
 * The static stage helper reads an entity's current race and maps its highest true flag to a
 * number from 0 to 4, or to -1 when the race is not a ChachaRace.
 */
package org.cyvitix.fate_tensura_addon.race.servant.chacha;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.race.servant.ServantRace;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.cyvitix.fate_tensura_addon.registry.skill.PersonalFateSkill;

public abstract class ChachaRace extends ServantRace {
	/**
	 * Subclasses override these flags to mark their stage, and both getIntrinsicLearnable and
	 * stage read them.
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
	public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance instance, LivingEntity entity) {
		// A new list is built on every call, so callers get their own mutable copy.
		List<TensuraSkill> skills = new ArrayList<>();
		// Mad Enhancement is learnable at every stage, including the base one.
		skills.add((TensuraSkill) PersonalFateSkill.CHACHA_MAD_ENHANCEMENT.get());
		if (isMinimumFirstAscension()) {
			// If the entity already holds the Plus variant, that variant is offered in place of
			// the plain Golden Rule Wicked, so only one of the two appears.
			boolean hasPlus = SkillAPI.getSkillsFrom(entity).getSkill((ManasSkill) PersonalFateSkill.GOLDEN_RULE_WICKED_PLUS.get()).isPresent();
			skills.add(hasPlus ? (TensuraSkill) PersonalFateSkill.GOLDEN_RULE_WICKED_PLUS.get() : (TensuraSkill) PersonalFateSkill.GOLDEN_RULE_WICKED.get());
		}
		if (isMinimumSecondAscension()) skills.add((TensuraSkill) PersonalFateSkill.INNOCENT_MONSTER_FLAME.get());
		if (isMinimumThirdAscension()) skills.add((TensuraSkill) PersonalFateSkill.CONSORT_OF_THE_SUN.get());
		if (isMinimumLastAscension()) skills.add((TensuraSkill) NoblePhantasmFateSkill.DAZZLING_CASTLE_OF_THE_SUN.get());
		return skills;
	}

	public static int stage(LivingEntity entity) {
		// When the entity has no race instance this becomes null, which fails the instanceof test
		// below and yields -1.
		ManasRace race = RaceAPI.getRaceFrom(entity).getRace().map(ManasRaceInstance::getRace).orElse(null);
		if (race instanceof ChachaRace chacha) {
			// Flags are checked from highest to lowest so the top stage wins. For example,
			// ThirdAscensionChachaRace sets the first three flags and returns 3 here.
			if (chacha.isMinimumLastAscension()) return 4;
			if (chacha.isMinimumThirdAscension()) return 3;
			if (chacha.isMinimumSecondAscension()) return 2;
			if (chacha.isMinimumFirstAscension()) return 1;
			return 0;
		}
		return -1;
	}

	public static boolean isChacha(LivingEntity entity) {
		// True for any ChachaRace, including stage 0, since only a non-Chacha race or a missing
		// race gives -1.
		return stage(entity) >= 0;
	}
}
