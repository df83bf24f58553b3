/*
 * Second stage of the Chacha race chain. It turns on only the first-ascension flag, so
 * ChachaRace.stage reports 1 and Golden Rule Wicked, or its Plus variant, joins Mad Enhancement
 * among the learnable skills. Its settings come from the FirstAscension section of ChachaConfig,
 * and both evolution methods lead to the race registered under CHACHA_SECOND_ASCENSION.
 */
package org.cyvitix.fate_tensura_addon.race.servant.chacha;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.ChachaConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class FirstAscensionChachaRace extends ChachaRace {
	@Override
	public boolean isMinimumFirstAscension() {
		// This single flag is what separates this stage from the base stage in both stage and
		// getIntrinsicLearnable.
		return true;
	}

	@Override
	public RaceConfig.Default getDefaultConfig() {
		return ConfigRegistry.getConfig(ChachaConfig.class).FirstAscension;
	}

	@Nullable
	@Override
	public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
		// Null when nothing is registered under that key, as the @Nullable states.
		return RaceAPI.getRaceRegistry().get(AllRaces.CHACHA_SECOND_ASCENSION);
	}

	@Override
	public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
		ManasRace nextRace = RaceAPI.getRaceRegistry().get(AllRaces.CHACHA_SECOND_ASCENSION);
		// A failed lookup is wrapped as an empty list, so the list never holds null.
		return nextRace == null ? List.of() : List.of(nextRace);
	}

	public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
		// Returns the inherited default map unchanged.
		return defaultEvolutionRequirement();
	}
}
