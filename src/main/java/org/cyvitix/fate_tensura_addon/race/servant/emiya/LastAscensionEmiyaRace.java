/*
 * Sets up the final stage of the chain. All four ascension flags are true, so stage() returns 4
 * and the learnable list holds five skills, including the noble phantasm. Settings come from the
 * LastAscension section of EmiyaConfig. No evolution methods are overridden here, so next
 * evolutions come from the parent types.
 */
package org.cyvitix.fate_tensura_addon.race.servant.emiya;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.EmiyaConfig;

public class LastAscensionEmiyaRace extends EmiyaRace {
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
        // This flag adds the noble phantasm in getIntrinsicLearnable. It also makes stage() return
        // 4 before any lower flag is checked.
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(EmiyaConfig.class).LastAscension;
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        return defaultEvolutionRequirement();
    }

    @Override
    public int casterMagusStage() {
        // The highest caster stage in the chain, one above the second and third ascensions.
        return 3;
    }
}
