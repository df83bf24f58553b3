/*
 * Defines the final Nobunaga stage, which reads its stats from the LastAscension config section
 * and raises all four ascension flags so that NobunagaRace offers every group, eight skills in
 * total including Papiyas. It overrides neither getDefaultEvolution nor getNextEvolutions, so what
 * comes after it is left to the inherited versions.
 */
package org.cyvitix.fate_tensura_addon.race.servant.nobunaga;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.NobunagaConfig;

public class LastAscensionNobunagaRace extends NobunagaRace {
    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public boolean isMinimumSecondAscension() {
        return true;
    }

    /**
     * Raising this flag also makes a Strategy skill held under this race eligible for replacement
     * by evolveStrategyIfEligible.
     */
    @Override
    public boolean isMinimumThirdAscension() {
        return true;
    }

    @Override
    public boolean isMinimumLastAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(NobunagaConfig.class).LastAscension;
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity livingEntity) {
        return this.defaultEvolutionRequirement();
    }
}
