/*
 * The first ascended form. It turns on only the first-ascension flag, so stage reports 1, and the
 * intrinsic list adds the magecraft-or-successor skill to the base pair. Its stats come from the
 * FirstAscension config section. Its only evolution target is the second-ascension race, and its
 * requirements are the parent's default map.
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

public class FirstAscensionEmiyaAssassinRace extends EmiyaAssassinRace
{
    /**
     * The later flags stay false, which keeps stage at 1 and keeps the mastery branch in lethal
     * closed for this form.
     */
    @Override
    public boolean isMinimumFirstAscension()
    {
        return true;
    }
    
    @Override
    public RaceConfig.Default getDefaultConfig()
    {
        EmiyaAssassinConfig config = ConfigRegistry.getConfig(EmiyaAssassinConfig.class);
        return config.FirstAscension;
    }
    
    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance raceInstance, LivingEntity entity)
    {
        return RaceAPI.getRaceRegistry().get(AllRaces.EMIYA_ASSASSIN_SECOND_ASCENSION);
    }
    
    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance raceInstance, LivingEntity entity)
    {
        ManasRace race = RaceAPI.getRaceRegistry().get(AllRaces.EMIYA_ASSASSIN_SECOND_ASCENSION);
        // Returns an empty list when the key is not registered, so there are no evolution options
        // rather than a null entry.
        return (race != null) ? List.of(race) : List.of();
    }
    
    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance raceInstance, LivingEntity entity)
    {
        return defaultEvolutionRequirement();
    }

    @Override
    public int casterMagusStage() { return 1; }
}
