/*
 * Fourth stage of the Chacha race chain. The first three ascension flags are true, so
 * ChachaRace.stage reports 3. Consort of the Sun joins Mad Enhancement, Golden Rule Wicked or its
 * Plus variant, and Innocent Monster Flame among the learnable skills. Its settings come from the
 * ThirdAscension section of ChachaConfig, and both evolution methods lead to the race registered
 * under CHACHA_LAST_ASCENSION.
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

public class ThirdAscensionChachaRace extends ChachaRace {
	@Override
	public boolean isMinimumFirstAscension() {
		return true;
	}

	@Override
	public boolean isMinimumSecondAscension() {
		return true;
	}

	@Override
	public boolean isMinimumThirdAscension() {
		// This is the highest flag set here, so stage stops at 3 because isMinimumLastAscension
		// stays false.
		return true;
	}

	@Override
	public RaceConfig.Default getDefaultConfig() {
		return ConfigRegistry.getConfig(ChachaConfig.class).ThirdAscension;
	}

	@Nullable
	@Override
	public ManasRace getDefaultEvolution(ManasRaceInstance instance, LivingEntity entity) {
		// Null when nothing is registered under that key.
		return RaceAPI.getRaceRegistry().get(AllRaces.CHACHA_LAST_ASCENSION);
	}

	@Override
	public List<ManasRace> getNextEvolutions(ManasRaceInstance instance, LivingEntity entity) {
		ManasRace nextRace = RaceAPI.getRaceRegistry().get(AllRaces.CHACHA_LAST_ASCENSION);
		// A failed lookup gives an empty list instead of a null element.
		return nextRace == null ? List.of() : List.of(nextRace);
	}

	public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
		// Returns the inherited default map unchanged.
		return defaultEvolutionRequirement();
	}
}
