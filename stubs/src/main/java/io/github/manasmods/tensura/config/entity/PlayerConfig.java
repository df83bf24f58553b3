// Stand-in for Tensura's PlayerConfig: numbers about players, here the naming thresholds.
package io.github.manasmods.tensura.config.entity;

import io.github.manasmods.manascore.config.api.ManasConfig;

public class PlayerConfig extends ManasConfig {
    public Naming Naming = new Naming();

    @Override
    public String getFileName() {
        return "tensura-player";
    }

    public static class Naming {
        /** A target may be named once its health is at most this share of its maximum. */
        public double lowHPToName = 0.5;
        /** ...and its maximum EP at most this share of the namer's. */
        public double maximumEPToName = 1.0;
    }
}
