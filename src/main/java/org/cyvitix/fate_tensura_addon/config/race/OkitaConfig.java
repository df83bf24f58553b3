/*
 * Holds Okita's default race numbers as five public stage objects, created with the config and
 * read through Lombok getters, with the same twelve doubles in each stage. Minimum aura and
 * magicule double with each ascension (100,000, 200,000, 400,000, 800,000). Attack rises by 0.5
 * per stage from 2.5 to 4.5, and spiritual health is four times max health at every stage, such as
 * 250 to 1000.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;
import lombok.Getter;

/**
 * Okita stats in five stages, on the 2000 / 100000 band with the Lancer and Archer health table.
 * Her stage ranks (OkitaRanks) add or take stats on top of these while they are active.
 */
public class OkitaConfig extends ManasConfig {
    /**
     * One instance per stage, so editing a stage changes only that stage.
     */
    public Base Base = new Base();
    public FirstAscension FirstAscension = new FirstAscension();
    public SecondAscension SecondAscension = new SecondAscension();
    public ThirdAscension ThirdAscension = new ThirdAscension();
    public LastAscension LastAscension = new LastAscension();

    @Override
    public String getFileName() {
        // Mod id followed by the race name, like every other race config shown.
        return "fate_tensura_addon-okita";
    }

    /**
     * Lombok generates a getter for every field, so each stage reports its own values.
     */
    @Getter
    public static class Base extends RaceConfig.Default {
        public double minAura = 2000.0;
        /**
         * The base spread is 1.5 times the minimum (2000 to 3000).
         */
        public double maxAura = 3000.0;
        public double minMagicule = 2000.0;
        public double maxMagicule = 3000.0;
        /**
         * Size, knockback resistance and swim speed are 0.0 in every stage.
         */
        public double size = 0.0;
        public double maxHealth = 30.0;
        public double maxSpiritualHealth = 120.0;
        public double attack = 2.5;
        /**
         * Attack speed goes up 0.05 and movement speed 0.01 each stage, reaching 0.9 and 0.11 at
         * the last.
         */
        public double attackSpeed = 0.7;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.07;
        public double swimSpeed = 0.0;
    }

    @Getter
    public static class FirstAscension extends RaceConfig.Default {
        public double minAura = 100_000.0;
        /**
         * 100,000 × 1.33 = 133,000; the second ascension uses the same factor (200,000 to
         * 266,000).
         */
        public double maxAura = 133_000.0;
        public double minMagicule = 100_000.0;
        public double maxMagicule = 133_000.0;
        public double size = 0.0;
        public double maxHealth = 100.0;
        public double maxSpiritualHealth = 400.0;
        public double attack = 3.0;
        public double attackSpeed = 0.75;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.08;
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
        public double attack = 3.5;
        public double attackSpeed = 0.8;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.09;
        public double swimSpeed = 0.0;
    }

    @Getter
    public static class ThirdAscension extends RaceConfig.Default {
        public double minAura = 400_000.0;
        /**
         * Four thirds rather than 1.33: 400,000 × 4 / 3 = 533,333.33, cut to 533,333.
         */
        public double maxAura = 533_333.0;
        public double minMagicule = 400_000.0;
        public double maxMagicule = 533_333.0;
        public double size = 0.0;
        public double maxHealth = 400.0;
        public double maxSpiritualHealth = 1600.0;
        public double attack = 4.0;
        public double attackSpeed = 0.85;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.1;
        public double swimSpeed = 0.0;
    }

    @Getter
    public static class LastAscension extends RaceConfig.Default {
        public double minAura = 800_000.0;
        /**
         * Min equals max, so this stage's aura and magicule never vary.
         */
        public double maxAura = 800_000.0;
        public double minMagicule = 800_000.0;
        public double maxMagicule = 800_000.0;
        public double size = 0.0;
        public double maxHealth = 800.0;
        public double maxSpiritualHealth = 3200.0;
        public double attack = 4.5;
        public double attackSpeed = 0.9;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.11;
        public double swimSpeed = 0.0;
    }
}
