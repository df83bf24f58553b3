/*
 * Defines the entry stage of the Chacha race chain. It overrides none of the ascension flags, so
 * all four stay false, ChachaRace.stage reports 0 for it, and Mad Enhancement is the only
 * learnable skill. Its settings come from the Base section of ChachaConfig, and both evolution
 * methods lead to the race registered under CHACHA_FIRST_ASCENSION.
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

public class BaseChachaRace extends ChachaRace {
	@Override
	public RaceConfig.Default getDefaultConfig() {
		return ConfigRegistry.getConfig(ChachaConfig.class).Base;
	}

	@Nullable
	@Override
	public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
		// The race is looked up in the registry on each call, and the result is null when nothing
		// is registered under that key.
		return RaceAPI.getRaceRegistry().get(AllRaces.CHACHA_FIRST_ASCENSION);
	}

	@Override
	public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
		ManasRace nextRace = RaceAPI.getRaceRegistry().get(AllRaces.CHACHA_FIRST_ASCENSION);
		// A failed lookup gives an empty list rather than a list holding null, which List.of would
		// refuse.
		return nextRace == null ? List.of() : List.of(nextRace);
	}

	public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
		// Returns the inherited default map unchanged, as every Chacha stage in this package does.
		return defaultEvolutionRequirement();
	}
}
