/*
 * The final Paracelsus ascension, with stats from the LastAscension section. It sets all four
 * ascension flags, so ParacelsusRace.stage returns 4 and getIntrinsicLearnable returns every gated
 * skill, ending with the Sword of Paracelsus.
 */
package org.cyvitix.fate_tensura_addon.race.servant.paracelsus;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.ParacelsusConfig;

public class LastAscensionParacelsusRace extends ParacelsusRace {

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
     * stage reads this flag first, so it alone yields 4. The lower three flags must still stay
     * true, because getIntrinsicLearnable adds one skill per flag and clearing any of them drops
     * that skill.
     */
    @Override
    public boolean isMinimumLastAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(ParacelsusConfig.class).LastAscension;
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance race, LivingEntity entity) {
        return defaultEvolutionRequirement();
    }

    @Override
    public int casterMagusStage() {
        return 4;
    }
}
