// Stand-in for Tensura's ReincarnationConfig: which races a reincarnating player may start as.
package io.github.manasmods.tensura.config;

import io.github.manasmods.manascore.config.api.ManasConfig;
import java.util.ArrayList;
import java.util.List;

public class ReincarnationConfig extends ManasConfig {
    public Races Races = new Races();
    public Skills Skills = new Skills();

    @Override
    public String getFileName() {
        return "tensura-reincarnation";
    }

    public static class Races {
        public List<String> startingRaces = new ArrayList<>();
    }

    public static class Skills {
        /** How many skills of the pool a reincarnated player is given. */
        public int skillNumber = 1;
        /** Ids of the skills a reincarnated player may be given. */
        public List<String> skillPool = new ArrayList<>(List.of("tensura:bewilder", "tensura:chef", "tensura:commander",
                "tensura:fighter", "tensura:healer", "tensura:martial_master", "tensura:murderer", "tensura:musician",
                "tensura:reaper", "tensura:shadow_striker", "tensura:sniper", "tensura:thrower"));
    }
}
