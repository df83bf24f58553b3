/*
 * The second ascended form. The first and second flags are true, so stage reports 2, the intrinsic
 * list adds the second-tier skill, and evolveMagecraft starts acting on entities of this race. Its
 * stats come from the SecondAscension config section. Its only evolution target is the
 * third-ascension race, and its requirements are the parent's default map.
 */
package org.cyvitix.fate_tensura_addon.race.servant.emiyaassassin;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.EmiyaAssassinConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class SecondAscensionEmiyaAssassinRace extends EmiyaAssassinRace
{
    @Override
    public boolean isMinimumFirstAscension()  { return true; }
    /**
     * Setting this flag also opens the mastery branch in lethal, so a mastered magecraft skill now
     * makes the list offer the successor instead.
     */
    @Override
    public boolean isMinimumSecondAscension() { return true; }
    
    @Override
    public RaceConfig.Default getDefaultConfig()
    {
        EmiyaAssassinConfig config = ConfigRegistry.getConfig(EmiyaAssassinConfig.class);
        return config.SecondAscension;
    }
    
    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity entity)
    {
        return RaceAPI.getRaceRegistry().get(AllRaces.EMIYA_ASSASSIN_THIRD_ASCENSION);
    }
    
    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceInstance, LivingEntity entity)
    {
        ManasRace race = RaceAPI.getRaceRegistry().get(AllRaces.EMIYA_ASSASSIN_THIRD_ASCENSION);
        // Returns an empty list when the registry lookup yields null.
        return (race != null) ? List.of(race) : List.of();
    }
    
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity entity)
    {
        return defaultEvolutionRequirement();
    }

    @Override
    public int casterMagusStage() { return 2; }
}
