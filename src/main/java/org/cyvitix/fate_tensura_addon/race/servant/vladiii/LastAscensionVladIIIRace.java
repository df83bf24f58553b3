/*
 * Defines the final stage of the plain Vlad III line, with stats from the LastAscension config
 * entry and all four ascension flags set true. It overrides neither getDefaultEvolution nor
 * getNextEvolutions, so both are inherited. Its requirements reweight the parent defaults and add
 * the Kazikli Bey anti-army ability. It transforms into VLAD_III_BERSERKER_LAST_ASCENSION, and
 * BerserkerLastAscensionVladIIIRace names VLAD_III_LAST_ASCENSION in return.
 */
package org.cyvitix.fate_tensura_addon.race.servant.vladiii;

import io.github.manasmods.manascore.config.ConfigRegistry;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.cyvitix.fate_tensura_addon.config.race.VladIIIConfig;
import org.cyvitix.fate_tensura_addon.registry.race.AllRaces;
import org.cyvitix.fate_tensura_addon.registry.skill.NoblePhantasmFateSkill;
import org.jetbrains.annotations.Nullable;

public class LastAscensionVladIIIRace extends VladIIIRace {
    /**
     * A single weight applied to every entry of the map built below.
     */
    private static final float REQUIREMENT_WEIGHT = 50f;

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
        return ConfigRegistry.getConfig(VladIIIConfig.class).LastAscension;
    }

    public Map<EvolutionRequirement, Float> getEvolutionRequirements(ManasRaceInstance instance, LivingEntity player) {
        // Built fresh, so the parent's default map is only read for its keys.
        var requirements = new HashMap<EvolutionRequirement, Float>();
        for (var epRequirement : defaultEvolutionRequirement().keySet()) {
            requirements.put(epRequirement, REQUIREMENT_WEIGHT);
        }
        // Uses the same weight as the reweighted defaults. For example, three default keys become
        // four entries of 50 each, and a key equal to an existing one would simply be overwritten.
        requirements.put(new EvolutionRequirement.AbilityRequirement(NoblePhantasmFateSkill.KAZIKLI_BEY_ANTI_ARMY.get(), true), REQUIREMENT_WEIGHT);
        return requirements;
    }

    @Override
    public @Nullable ManasRace getTransformedRace() {
        return RaceAPI.getRaceRegistry().get(AllRaces.VLAD_III_BERSERKER_LAST_ASCENSION);
    }
}
