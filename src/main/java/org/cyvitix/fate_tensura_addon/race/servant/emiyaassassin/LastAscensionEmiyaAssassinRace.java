/*
 * The final form. All four flags are true, so stage reports 4 and the intrinsic list holds every
 * tier's skills, ending with the two last-ascension ones. Its stats come from the LastAscension
 * config section and its requirements from the parent's default map. This form declares no
 * evolution target of its own.
 */
package org.cyvitix.fate_tensura_addon.race.servant.emiyaassassin;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.EmiyaAssassinConfig;

public class LastAscensionEmiyaAssassinRace extends EmiyaAssassinRace
{
    @Override
    public boolean isMinimumFirstAscension()  { return true; }
    @Override
    public boolean isMinimumSecondAscension() { return true; }
    @Override
    public boolean isMinimumThirdAscension()  { return true; }
    @Override
    public boolean isMinimumLastAscension()   { return true; }
    
    @Override
    public RaceConfig.Default getDefaultConfig()
    {
        EmiyaAssassinConfig config = ConfigRegistry.getConfig(EmiyaAssassinConfig.class);
        return config.LastAscension;
    }
    
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity entity)
    {
        return defaultEvolutionRequirement();
    }

    /**
     * Returns 3, one above the second and third forms.
     */
    @Override
    public int casterMagusStage() { return 3; }
}
