/*
 * Holds default stat values for five stages of one race, one nested holder per stage, each kept in
 * a public field of the outer ManasConfig object under a fixed name. Each holder extends
 * RaceConfig.Default, and Lombok's class-level @Getter generates a getter for every public field
 * the holder declares. Callers reach a stage's numbers by taking one field of this object and then
 * calling that holder's getters.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;
import lombok.Getter;

public class IbarakiConfig extends ManasConfig {
    /**
     * Each field shares its name with its nested type. Java reads Base as the field in expressions
     * and as the type in declarations, so renaming one leaves the other unchanged.
     */
    public Base Base = new Base();
    public FirstAscension FirstAscension = new FirstAscension();
    public SecondAscension SecondAscension = new SecondAscension();
    public ThirdAscension ThirdAscension = new ThirdAscension();
    public LastAscension LastAscension = new LastAscension();

    @Override
    public String getFileName() {
        // Overrides the ManasConfig hook with a fixed name that differs from the sibling race
        // config's name.
        return "fate_tensura_addon-ibaraki";
    }

    @Getter
    public static class Base extends RaceConfig.Default {
        /**
         * Aura and magicule use the same min–max pair in every stage, and the lower bound doubles
         * from the first ascension on: 75,000, 150,000, 300,000, 600,000.
         */
        public double minAura = 500.0;
        public double maxAura = 700.0;
        public double minMagicule = 500.0;
        public double maxMagicule = 700.0;
        /**
         * Size, knockback resistance and swim speed stay 0.0 in all five stages.
         */
        public double size = 0.0;
        public double maxHealth = 80.0;
        /**
         * Spiritual health is four times max health in Base, Second and Third (80 → 320, 550 →
         * 2200, 900 → 3600), but not in First or Last (250 → 440, 1600 → 5200).
         */
        public double maxSpiritualHealth = 320.0;
        /**
         * Attack rises by 0.5 and attack speed by 0.05 per stage, from 2.0 and 0.2 here to 4.0 and
         * 0.4 in the last stage. Movement speed rises by 0.01 per stage.
         */
        public double attack = 2.0;
        public double attackSpeed = 0.2;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.02;
        public double swimSpeed = 0.0;
    }

    @Getter
    public static class FirstAscension extends RaceConfig.Default {
        public double minAura = 75_000.0;
        /**
         * The upper bound is the lower bound times 1.33: 75,000 × 1.33 = 99,750. The second stage
         * uses the same ratio (150,000 → 199,500).
         */
        public double maxAura = 99_750.0;
        public double minMagicule = 75_000.0;
        public double maxMagicule = 99_750.0;
        public double size = 0.0;
        public double maxHealth = 250.0;
        public double maxSpiritualHealth = 440.0;
        public double attack = 2.5;
        public double attackSpeed = 0.25;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.03;
        public double swimSpeed = 0.0;
    }

    @Getter
    public static class SecondAscension extends RaceConfig.Default {
        public double minAura = 150_000.0;
        public double maxAura = 199_500.0;
        public double minMagicule = 150_000.0;
        public double maxMagicule = 199_500.0;
        public double size = 0.0;
        public double maxHealth = 550.0;
        public double maxSpiritualHealth = 2200.0;
        public double attack = 3.0;
        public double attackSpeed = 0.3;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.04;
        public double swimSpeed = 0.0;
    }

    @Getter
    public static class ThirdAscension extends RaceConfig.Default {
        public double minAura = 300_000.0;
        /**
         * The ratio here is about 4/3: 300,000 × 4/3 = 400,000.
         */
        public double maxAura = 400_000.0;
        public double minMagicule = 300_000.0;
        public double maxMagicule = 400_000.0;
        public double size = 0.0;
        public double maxHealth = 900.0;
        public double maxSpiritualHealth = 3600.0;
        public double attack = 3.5;
        public double attackSpeed = 0.35;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.05;
        public double swimSpeed = 0.0;
    }

    @Getter
    public static class LastAscension extends RaceConfig.Default {
        /**
         * Min equals max in the last stage, so this range has no spread, while every earlier stage
         * has min below max.
         */
        public double minAura = 600_000.0;
        public double maxAura = 600_000.0;
        public double minMagicule = 600_000.0;
        public double maxMagicule = 600_000.0;
        public double size = 0.0;
        public double maxHealth = 1600.0;
        public double maxSpiritualHealth = 5200.0;
        public double attack = 4.0;
        public double attackSpeed = 0.4;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.06;
        public double swimSpeed = 0.0;
    }
}
