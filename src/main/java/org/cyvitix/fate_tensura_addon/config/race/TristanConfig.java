/*
 * Holds Tristan's default race numbers as five public stage objects, built with the config and
 * read through Lombok getters, with the same twelve doubles in each stage. Minimum aura and
 * magicule double with each ascension (75,000, 150,000, 300,000, 600,000), with the same bands as
 * NobukatsuConfig. Attack rises by 0.5 per stage from 2.0 to 4.0, and spiritual health is kept at
 * four times max health.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;
import lombok.Getter;

/**
 * Tristan stats in five stages, on the 500 / 75000 band with the same numbers as HassanConfig
 * (30 to 800 health).
 */
public class TristanConfig extends ManasConfig {
    /**
     * Each stage is its own instance, so a change to one does not carry over to the others.
     */
    public Base Base = new Base();
    public FirstAscension FirstAscension = new FirstAscension();
    public SecondAscension SecondAscension = new SecondAscension();
    public ThirdAscension ThirdAscension = new ThirdAscension();
    public LastAscension LastAscension = new LastAscension();

    @Override
    public String getFileName() {
        // Mod id plus race name, the naming pattern shared by the race configs in this package.
        return "fate_tensura_addon-tristan";
    }

    /**
     * Lombok generates a getter for every field, so each stage reports its own values.
     */
    @Getter
    public static class Base extends RaceConfig.Default {
        public double minAura = 500.0;
        /**
         * The base spread is 1.4 times the minimum (500 to 700).
         */
        public double maxAura = 700.0;
        public double minMagicule = 500.0;
        public double maxMagicule = 700.0;
        /**
         * Size, knockback resistance and swim speed are 0.0 across all five stages.
         */
        public double size = 0.0;
        public double maxHealth = 30.0;
        public double maxSpiritualHealth = 120.0;
        public double attack = 2.0;
        /**
         * Attack speed rises by 0.05 and movement speed by 0.01 per stage, ending at 0.8 and 0.1.
         */
        public double attackSpeed = 0.6;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.06;
        public double swimSpeed = 0.0;
    }

    @Getter
    public static class FirstAscension extends RaceConfig.Default {
        public double minAura = 75_000.0;
        /**
         * 75,000 × 1.33 = 99,750; the second ascension keeps the factor (150,000 to 199,500).
         */
        public double maxAura = 99_750.0;
        public double minMagicule = 75_000.0;
        public double maxMagicule = 99_750.0;
        public double size = 0.0;
        public double maxHealth = 100.0;
        public double maxSpiritualHealth = 400.0;
        public double attack = 2.5;
        public double attackSpeed = 0.65;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.07;
        public double swimSpeed = 0.0;
    }

    @Getter
    public static class SecondAscension extends RaceConfig.Default {
        public double minAura = 150_000.0;
        public double maxAura = 199_500.0;
        public double minMagicule = 150_000.0;
        public double maxMagicule = 199_500.0;
        public double size = 0.0;
        public double maxHealth = 250.0;
        public double maxSpiritualHealth = 1000.0;
        public double attack = 3.0;
        public double attackSpeed = 0.7;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.08;
        public double swimSpeed = 0.0;
    }

    @Getter
    public static class ThirdAscension extends RaceConfig.Default {
        public double minAura = 300_000.0;
        /**
         * The third ascension switches to four thirds, exact here: 300,000 × 4 / 3 = 400,000.
         */
        public double maxAura = 400_000.0;
        public double minMagicule = 300_000.0;
        public double maxMagicule = 400_000.0;
        public double size = 0.0;
        public double maxHealth = 400.0;
        public double maxSpiritualHealth = 1600.0;
        public double attack = 3.5;
        public double attackSpeed = 0.75;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.09;
        public double swimSpeed = 0.0;
    }

    @Getter
    public static class LastAscension extends RaceConfig.Default {
        public double minAura = 600_000.0;
        /**
         * Min equals max, so this stage's aura and magicule never vary.
         */
        public double maxAura = 600_000.0;
        public double minMagicule = 600_000.0;
        public double maxMagicule = 600_000.0;
        public double size = 0.0;
        public double maxHealth = 800.0;
        public double maxSpiritualHealth = 3200.0;
        public double attack = 4.0;
        public double attackSpeed = 0.8;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.1;
        public double swimSpeed = 0.0;
    }
}
