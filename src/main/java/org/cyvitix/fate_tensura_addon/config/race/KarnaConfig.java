/*
 * Holds default stat values for five stages of a second race, one RaceConfig.Default holder per
 * stage, each kept in a public field of this ManasConfig object. Lombok's @Getter on each holder
 * generates getters for the public fields it declares. Callers pick a stage field and then read
 * its numbers through those getters.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;
import lombok.Getter;

public class KarnaConfig extends ManasConfig {
    public Base Base = new Base();
    public FirstAscension FirstAscension = new FirstAscension();
    public SecondAscension SecondAscension = new SecondAscension();
    public ThirdAscension ThirdAscension = new ThirdAscension();
    public LastAscension LastAscension = new LastAscension();

    @Override
    public String getFileName() {
        // Overrides the ManasConfig hook with a fixed name that differs from the sibling race
        // config's name.
        return "fate_tensura_addon-karna";
    }

    @Getter
    public static class Base extends RaceConfig.Default {
        /**
         * The Base range is wider than the later ones: 2000 × 1.5 = 3000, against a ratio near
         * 1.33 for the ascensions.
         */
        public double minAura = 2000.0;
        public double maxAura = 3000.0;
        public double minMagicule = 2000.0;
        public double maxMagicule = 3000.0;
        public double size = 0.0;
        public double maxHealth = 30.0;
        /**
         * Spiritual health is four times max health in every stage: 30 → 120, 100 → 400, 250 →
         * 1000, 400 → 1600, 800 → 3200.
         */
        public double maxSpiritualHealth = 120.0;
        public double attack = 2.0;
        /**
         * Attack speed starts at 0.6 and rises 0.05 per stage to 0.8. Attack climbs from 2.0 to
         * 4.0 in steps of 0.5, and movement speed from 0.06 to 0.1 in steps of 0.01.
         */
        public double attackSpeed = 0.6;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.06;
        public double swimSpeed = 0.0;
    }

    @Getter
    public static class FirstAscension extends RaceConfig.Default {
        public double minAura = 100_000.0;
        /**
         * The lower bound doubles per ascension (100,000, 200,000, 400,000, 800,000), and the
         * upper bound here is 100,000 × 1.33 = 133,000.
         */
        public double maxAura = 133_000.0;
        public double minMagicule = 100_000.0;
        public double maxMagicule = 133_000.0;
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
        public double minAura = 200_000.0;
        public double maxAura = 266_000.0;
        public double minMagicule = 200_000.0;
        public double maxMagicule = 266_000.0;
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
        public double minAura = 400_000.0;
        /**
         * This is 400,000 × 4/3 = 533,333.3, cut to a whole number.
         */
        public double maxAura = 533_333.0;
        public double minMagicule = 400_000.0;
        public double maxMagicule = 533_333.0;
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
        /**
         * Min equals max in the last stage, so this range has no spread.
         */
        public double minAura = 800_000.0;
        public double maxAura = 800_000.0;
        public double minMagicule = 800_000.0;
        public double maxMagicule = 800_000.0;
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
