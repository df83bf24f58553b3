/*
 * Final stage of the Van Gogh chain: all four ascension flags are true, so stage() returns 4 and
 * the intrinsic list gains De Sterrennacht; no evolution hook is overridden, so those come from
 * the parent classes.
 */
package org.cyvitix.fate_tensura_addon.race.servant.vangogh;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.VanGoghConfig;

public class LastAscensionVanGoghRace extends VanGoghRace {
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

    /**
     * This flag lets hasShadow count a mastered soul of water channels, and it makes stage()
     * return 4, the level evolveSoulOfWater requires before swapping skills.
     */
    @Override
    public boolean isMinimumLastAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(VanGoghConfig.class).LastAscension;
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance storage, LivingEntity living) {
        return defaultEvolutionRequirement();
    }
}
