/*
 * The third-ascension Ibaraki race. Its first three flags are on, so stage() reports 3. That lets
 * evolveDisengage swap a mastered DISENGAGE for ONI_OF_OOE_RIOT and adds ONI_SHAPESHIFTING to the
 * learnable list. Its settings come from the ThirdAscension section of IbarakiConfig, and
 * evolution resolves the last-ascension race from the registry.
 */
package org.cyvitix.fate_tensura_addon.race.servant.ibaraki;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.IbarakiConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.jetbrains.annotations.Nullable;

public class ThirdAscensionIbarakiRace extends IbarakiRace {
    @Override
    public boolean isMinimumFirstAscension() {
        return true;
    }

    @Override
    public boolean isMinimumSecondAscension() {
        return true;
    }

    /**
     * This flag also makes riot() accept a mastered DISENGAGE, so at this stage the learnable list
     * offers ONI_OF_OOE_RIOT in its place.
     */
    @Override
    public boolean isMinimumThirdAscension() {
        return true;
    }

    @Override
    public RaceConfig.Default getDefaultConfig() {
        return ConfigRegistry.getConfig(IbarakiConfig.class).ThirdAscension;
    }

    @Override
    public @Nullable ManasRace getDefaultEvolution(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        return RaceAPI.getRaceRegistry().get(AllRaces.IBARAKI_LAST_ASCENSION);
    }

    @Override
    public List<ManasRace> getNextEvolutions(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        // A null lookup gives an empty list.
        var ibaraki = RaceAPI.getRaceRegistry().get(AllRaces.IBARAKI_LAST_ASCENSION);
        return ibaraki == null ? List.of() : List.of(ibaraki);
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance manasRaceInstance, LivingEntity livingEntity) {
        return defaultEvolutionRequirement();
    }
}
