/*
 * The final Ibaraki race. It turns on all four ascension flags, so stage() reports 4 and every
 * conditional skill is learnable, including both noble phantasms. Its settings come from the
 * LastAscension section of IbarakiConfig, and it declares no evolution target.
 */
package org.cyvitix.fate_tensura_addon.race.servant.ibaraki;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.IbarakiConfig;

public class LastAscensionIbarakiRace extends IbarakiRace {
    /**
     * All four flags must be true because getIntrinsicLearnable adds skills flag by flag.
     */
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
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(IbarakiConfig.class).LastAscension;
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        return defaultEvolutionRequirement();
    }
}
