/*
 * Final stage of the Chacha race chain. All four ascension flags are true, so ChachaRace.stage
 * reports 4 and every Chacha skill, including Dazzling Castle of the Sun, is learnable. Its
 * settings come from the LastAscension section of ChachaConfig. It overrides neither evolution
 * method, so any next evolution comes from the parent classes.
 */
package org.cyvitix.fate_tensura_addon.race.servant.chacha;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.ChachaConfig;

public class LastAscensionChachaRace extends ChachaRace {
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
		return true;
	}

	@Override
	public boolean isMinimumLastAscension() {
		// This flag alone is enough for stage to return 4, because it is checked first.
		return true;
	}

	@Override
	public RaceConfig.Default getDefaultConfig() {
		return ConfigRegistry.getConfig(ChachaConfig.class).LastAscension;
	}

	public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity entity) {
		// Returns the inherited default map unchanged.
		return defaultEvolutionRequirement();
	}
}
