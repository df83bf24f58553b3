/*
 * Holds Mozart's default race numbers as five public stage objects, each built once when the
 * config is created and each exposing its fields through Lombok getters. Every stage carries the
 * same twelve doubles, so code reading one stage can read any other the same way. From the first
 * ascension on, each minimum aura and magicule doubles (125,000, 250,000, 500,000, 1,000,000).
 * Spiritual health stays four times max health throughout, from 20 to 80 up to 600 to 2400.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;
import lombok.Getter;

/**
 * Mozart stats in five stages. Like the other Caster lines (AltriaCasterConfig, TamamoConfig)
 * he starts on the 5000 / 125000 band with low health; attack stays at 1.0 in every stage.
 */
public class MozartConfig extends ManasConfig {
    /**
     * Each stage is its own instance, so editing one stage's values leaves the other four
     * untouched.
     */
    public Base Base = new Base();
    public FirstAscension FirstAscension = new FirstAscension();
    public SecondAscension SecondAscension = new SecondAscension();
    public ThirdAscension ThirdAscension = new ThirdAscension();
    public LastAscension LastAscension = new LastAscension();

    @Override
    public String getFileName() {
        // Mod id followed by the race name, the same pattern every race config here uses, so each
        // race gets a distinct name.
        return "fate_tensura_addon-mozart";
    }

    /**
     * Lombok generates a getter for every field, so each stage reports its own values.
     */
    @Getter
    public static class Base extends RaceConfig.Default {
        public double minAura = 5000.0;
        /**
         * The base spread is 1.2 times the minimum (5000 to 6000), narrower than in the
         * ascensions.
         */
        public double maxAura = 6000.0;
        public double minMagicule = 5000.0;
        public double maxMagicule = 6000.0;
        /**
         * Size, knockback resistance and swim speed are 0.0 in all five stages of this config.
         */
        public double size = 0.0;
        public double maxHealth = 20.0;
        public double maxSpiritualHealth = 80.0;
        public double attack = 1.0;
        /**
         * Attack speed rises by 0.05 and movement speed by 0.01 per stage, from 0.4 and 0.04 here
         * to 0.6 and 0.08 at the last stage.
         */
        public double attackSpeed = 0.4;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.04;
        public double swimSpeed = 0.0;
    }

    @Getter
    public static class FirstAscension extends RaceConfig.Default {
        public double minAura = 125_000.0;
        /**
         * The maximum is 1.33 times the minimum: 125,000 × 1.33 = 166,250; the second ascension
         * uses the same factor (250,000 to 332,500).
         */
        public double maxAura = 166_250.0;
        public double minMagicule = 125_000.0;
        public double maxMagicule = 166_250.0;
        public double size = 0.0;
        public double maxHealth = 40.0;
        public double maxSpiritualHealth = 160.0;
        public double attack = 1.0;
        public double attackSpeed = 0.45;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.05;
        public double swimSpeed = 0.0;
    }

    @Getter
    public static class SecondAscension extends RaceConfig.Default {
        public double minAura = 250_000.0;
        public double maxAura = 332_500.0;
        public double minMagicule = 250_000.0;
        public double maxMagicule = 332_500.0;
        public double size = 0.0;
        public double maxHealth = 150.0;
        public double maxSpiritualHealth = 600.0;
        public double attack = 1.0;
        public double attackSpeed = 0.5;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.06;
        public double swimSpeed = 0.0;
    }

    @Getter
    public static class ThirdAscension extends RaceConfig.Default {
        public double minAura = 500_000.0;
        /**
         * This stage uses four thirds rather than 1.33: 500,000 × 4 / 3 = 666,666.67, cut to
         * 666,666, a little wider than the 665,000 that 1.33 would give.
         */
        public double maxAura = 666_666.0;
        public double minMagicule = 500_000.0;
        public double maxMagicule = 666_666.0;
        public double size = 0.0;
        public double maxHealth = 200.0;
        public double maxSpiritualHealth = 800.0;
        public double attack = 1.0;
        public double attackSpeed = 0.55;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.07;
        public double swimSpeed = 0.0;
    }

    @Getter
    public static class LastAscension extends RaceConfig.Default {
        public double minAura = 1_000_000.0;
        /**
         * Min equals max, so this stage's aura and magicule never vary.
         */
        public double maxAura = 1_000_000.0;
        public double minMagicule = 1_000_000.0;
        public double maxMagicule = 1_000_000.0;
        public double size = 0.0;
        public double maxHealth = 600.0;
        public double maxSpiritualHealth = 2400.0;
        public double attack = 1.0;
        public double attackSpeed = 0.6;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.08;
        public double swimSpeed = 0.0;
    }
}
