/*
 * Chacha's race stats, held as five nested stage objects from Base through LastAscension. Each
 * stage extends RaceConfig.Default, and its class-level Lombok @Getter gives every field it
 * declares a getter. The outer ManasConfig owns one instance of each stage and names its file
 * through getFileName. In every stage aura and magicule share one min and max. From the first
 * ascension on, the minimum doubles at each step: 100000, 200000, 400000, 800000.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;
import lombok.Getter;

/**
 * Chacha stats in five stages. Health follows the Berserker table of CaligulaConfig
 * (45 to 1200 health); aura and magicule use the 2000 / 100000 band of NobunagaConfig. Her small
 * body comes from ChachaEvents.setHeight, not from size, which stays 0.0.
 */
public class ChachaConfig extends ManasConfig {
    /**
     * Each field has the same name as its type, so a bare name like Base in an expression resolves
     * to the field. To name the nested type from inside this class, qualify it as
     * ChachaConfig.Base.
     */
    public Base Base = new Base();
    public FirstAscension FirstAscension = new FirstAscension();
    public SecondAscension SecondAscension = new SecondAscension();
    public ThirdAscension ThirdAscension = new ThirdAscension();
    public LastAscension LastAscension = new LastAscension();

    @Override
    public String getFileName() {
        // Every config in this package returns its own name under the shared fate_tensura_addon-
        // prefix.
        return "fate_tensura_addon-chacha";
    }

    /**
     * Lombok generates a getter for every field, so each stage reports its own values.
     */
    @Getter
    public static class Base extends RaceConfig.Default {
        public double minAura = 2000.0;
        /**
         * Base max is 1.5 times min (2000 to 3000). The ascensions use a narrower spread of about
         * 1.33 times.
         */
        public double maxAura = 3000.0;
        public double minMagicule = 2000.0;
        public double maxMagicule = 3000.0;
        public double size = 0.0;
        public double maxHealth = 45.0;
        /**
         * Spiritual health is four times health here (45 to 180). The same ratio holds in the
         * second and third ascensions.
         */
        public double maxSpiritualHealth = 180.0;
        /**
         * Attack rises 0.5 per stage (3.0 to 5.0), attack speed 0.05 (0.5 to 0.7) and movement
         * speed 0.01 (0.05 to 0.09).
         */
        public double attack = 3.0;
        public double attackSpeed = 0.5;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.05;
        public double swimSpeed = 0.0;
    }

    @Getter
    public static class FirstAscension extends RaceConfig.Default {
        public double minAura = 100_000.0;
        public double maxAura = 133_000.0;
        public double minMagicule = 100_000.0;
        public double maxMagicule = 133_000.0;
        public double size = 0.0;
        public double maxHealth = 250.0;
        /**
         * This stage breaks the four-times ratio: 360 spiritual health against 250 health, about
         * 1.44.
         */
        public double maxSpiritualHealth = 360.0;
        public double attack = 3.5;
        public double attackSpeed = 0.55;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.06;
        public double swimSpeed = 0.0;
    }

    @Getter
    public static class SecondAscension extends RaceConfig.Default {
        public double minAura = 200_000.0;
        public double maxAura = 266_000.0;
        public double minMagicule = 200_000.0;
        public double maxMagicule = 266_000.0;
        public double size = 0.0;
        public double maxHealth = 400.0;
        public double maxSpiritualHealth = 1600.0;
        public double attack = 4.0;
        public double attackSpeed = 0.6;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.07;
        public double swimSpeed = 0.0;
    }

    @Getter
    public static class ThirdAscension extends RaceConfig.Default {
        public double minAura = 400_000.0;
        /**
         * 533333 is 400000 times four-thirds, rounded down. The earlier maxima use 1.33 exactly
         * (100000 gives 133000), so this spread is slightly wider.
         */
        public double maxAura = 533_333.0;
        public double minMagicule = 400_000.0;
        public double maxMagicule = 533_333.0;
        public double size = 0.0;
        public double maxHealth = 700.0;
        public double maxSpiritualHealth = 2800.0;
        public double attack = 4.5;
        public double attackSpeed = 0.65;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.08;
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
        public double maxHealth = 1200.0;
        /**
         * 4400 falls short of four times the 1200 health, which would be 4800.
         */
        public double maxSpiritualHealth = 4400.0;
        public double attack = 5.0;
        public double attackSpeed = 0.7;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.09;
        /**
         * Knockback resistance and swim speed are 0.0 in all five stages.
         */
        public double swimSpeed = 0.0;
    }
}
