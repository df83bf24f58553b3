/*
 * The starting, pre-ascension form of this race line. It overrides none of the four ascension
 * flags, so they stay false: stage reports 0 and getIntrinsicLearnable offers only the two base
 * skills. Its stats come from the Base section of the shared config. Its only evolution target is
 * the first-ascension race, and its requirements are the parent's default map.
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

public class BaseEmiyaAssassinRace extends EmiyaAssassinRace
{
    @Override
    public RaceConfig.Default getDefaultConfig()
    {
        EmiyaAssassinConfig config = ConfigRegistry.getConfig(EmiyaAssassinConfig.class);
        return config.Base;
    }
    
    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity entity)
    {
        // The race is looked up by key on every call, and the lookup can come back null, which is
        // why the return is marked nullable.
        return RaceAPI.getRaceRegistry().get(AllRaces.EMIYA_ASSASSIN_FIRST_ASCENSION);
    }
    
    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceInstance, LivingEntity entity)
    {
        ManasRace race = RaceAPI.getRaceRegistry().get(AllRaces.EMIYA_ASSASSIN_FIRST_ASCENSION);
        // Returns an empty list when the lookup finds nothing, so callers never receive a list
        // holding null.
        return (race != null) ? List.of(race) : List.of();
    }
    
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity entity)
    {
        return defaultEvolutionRequirement();
    }

    @Override
    public int casterMagusStage()
    {
        // Returns -1 here, while the ascended forms return 1 to 3.
        return -1;
    }
}
