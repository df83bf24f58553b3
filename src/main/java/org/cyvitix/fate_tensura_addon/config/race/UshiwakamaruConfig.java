/*
 * Holds the stat table for five Ushiwakamaru tiers, a Base tier followed by four ascensions. Each
 * tier is a RaceConfig.Default subclass whose public double fields carry the defaults and whose
 * getters return them unchanged. The outer ManasConfig keeps one instance of each tier as a public
 * field and supplies its file name through getFileName. There is no stage lookup in this class, so
 * code elsewhere reads the tier fields by name.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

/**
 * Groups the five tier classes with the instances that hold their values.
 */
public class UshiwakamaruConfig extends ManasConfig {
    /**
     * Returns a fixed string with the same prefix as the Tohsaka and Van Gogh configs and its own
     * suffix.
     */
    public String getFileName() {
        return "fate_tensura_addon-ushiwakamaru";
    }

    /**
     * Starting tier; aura and magicule share the same 2000 to 3000 range.
     */
    public static class Base extends RaceConfig.Default {
        /**
         * In every Ushiwakamaru tier the aura pair equals the magicule pair, so editing one pair
         * without the other breaks that match.
         */
        public double minAura = 2000.0;
        public double maxAura = 3000.0;
        public double minMagicule = 2000.0;
        public double maxMagicule = 3000.0;
        public double size = 0.0;
        public double maxHealth = 10.0;
        public double maxSpiritualHealth = 40.0;
        public double attack = 1.0;
        /**
         * Attack speed starts high at 0.7 and rises only 0.05 per ascension, reaching 0.9 at
         * LastAscension.
         */
        public double attackSpeed = 0.7;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.07;
        /**
         * Swim speed and knockback resistance stay 0.0 in all five tiers.
         */
        public double swimSpeed = 0.0;

        @Override
        public double getMinAura() {
            return minAura;
        }

        public double getMaxAura() {
            return maxAura;
        }

        @Override
        public double getMinMagicule() {
            return minMagicule;
        }

        public double getMaxMagicule() {
            return maxMagicule;
        }

        @Override
        public double getSize() {
            return size;
        }

        @Override
        public double getMaxHealth() {
            return maxHealth;
        }

        public double getMaxSpiritualHealth() {
            return maxSpiritualHealth;
        }

        @Override
        public double getAttack() {
            return attack;
        }

        public double getAttackSpeed() {
            return attackSpeed;
        }

        public double getKnockbackResistance() {
            return knockbackResistance;
        }

        public double getMovementSpeed() {
            return movementSpeed;
        }

        public double getSwimSpeed() {
            return swimSpeed;
        }
    }

    /**
     * First ascension jumps from Base's 2000 minimum to 100000, fifty times higher, while max
     * health only doubles from 10 to 20.
     */
    public static class FirstAscension extends RaceConfig.Default {
        /**
         * Max is 1.33 times min (100000 × 1.33 = 133000); the second and third ascensions keep
         * roughly that ratio.
         */
        public double minAura = 100000.0;
        public double maxAura = 133000.0;
        public double minMagicule = 100000.0;
        public double maxMagicule = 133000.0;
        public double size = 0.0;
        public double maxHealth = 20.0;
        public double maxSpiritualHealth = 80.0;
        public double attack = 1.0;
        public double attackSpeed = 0.75;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.08;
        public double swimSpeed = 0.0;

        @Override
        public double getMinAura() {
            return minAura;
        }

        public double getMaxAura() {
            return maxAura;
        }

        @Override
        public double getMinMagicule() {
            return minMagicule;
        }

        public double getMaxMagicule() {
            return maxMagicule;
        }

        @Override
        public double getSize() {
            return size;
        }

        @Override
        public double getMaxHealth() {
            return maxHealth;
        }

        public double getMaxSpiritualHealth() {
            return maxSpiritualHealth;
        }

        @Override
        public double getAttack() {
            return attack;
        }

        public double getAttackSpeed() {
            return attackSpeed;
        }

        public double getKnockbackResistance() {
            return knockbackResistance;
        }

        public double getMovementSpeed() {
            return movementSpeed;
        }

        public double getSwimSpeed() {
            return swimSpeed;
        }
    }

    /**
     * Minimums double from the first ascension: 100000, 200000, 400000, 800000.
     */
    public static class SecondAscension extends RaceConfig.Default {
        public double minAura = 200000.0;
        public double maxAura = 266000.0;
        public double minMagicule = 200000.0;
        public double maxMagicule = 266000.0;
        public double size = 0.0;
        public double maxHealth = 50.0;
        /**
         * Spiritual health stays four times max health in every ascension tier (50 × 4 = 200 here,
         * 400 × 4 = 1600 at the last), while Base has 10 against 40.
         */
        public double maxSpiritualHealth = 200.0;
        public double attack = 1.0;
        public double attackSpeed = 0.8;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.09;
        public double swimSpeed = 0.0;

        @Override
        public double getMinAura() {
            return minAura;
        }

        public double getMaxAura() {
            return maxAura;
        }

        @Override
        public double getMinMagicule() {
            return minMagicule;
        }

        public double getMaxMagicule() {
            return maxMagicule;
        }

        @Override
        public double getSize() {
            return size;
        }

        @Override
        public double getMaxHealth() {
            return maxHealth;
        }

        public double getMaxSpiritualHealth() {
            return maxSpiritualHealth;
        }

        @Override
        public double getAttack() {
            return attack;
        }

        public double getAttackSpeed() {
            return attackSpeed;
        }

        public double getKnockbackResistance() {
            return knockbackResistance;
        }

        public double getMovementSpeed() {
            return movementSpeed;
        }

        public double getSwimSpeed() {
            return swimSpeed;
        }
    }

    /**
     * Attack first rises above 1.0 here, to 1.5, and reaches 2.0 at LastAscension.
     */
    public static class ThirdAscension extends RaceConfig.Default {
        public double minAura = 400000.0;
        /**
         * 533333 is 400000 × 1.3333 rounded down, keeping the same ratio as the lower ascensions.
         */
        public double maxAura = 533333.0;
        public double minMagicule = 400000.0;
        public double maxMagicule = 533333.0;
        public double size = 0.0;
        public double maxHealth = 100.0;
        public double maxSpiritualHealth = 400.0;
        public double attack = 1.5;
        public double attackSpeed = 0.85;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.1;
        public double swimSpeed = 0.0;

        @Override
        public double getMinAura() {
            return minAura;
        }

        public double getMaxAura() {
            return maxAura;
        }

        @Override
        public double getMinMagicule() {
            return minMagicule;
        }

        public double getMaxMagicule() {
            return maxMagicule;
        }

        @Override
        public double getSize() {
            return size;
        }

        @Override
        public double getMaxHealth() {
            return maxHealth;
        }

        public double getMaxSpiritualHealth() {
            return maxSpiritualHealth;
        }

        @Override
        public double getAttack() {
            return attack;
        }

        public double getAttackSpeed() {
            return attackSpeed;
        }

        public double getKnockbackResistance() {
            return knockbackResistance;
        }

        public double getMovementSpeed() {
            return movementSpeed;
        }

        public double getSwimSpeed() {
            return swimSpeed;
        }
    }

    /**
     * Final tier; min and max are both 800000 for aura and magicule, so it yields a single fixed
     * value instead of a range.
     */
    public static class LastAscension extends RaceConfig.Default {
        public double minAura = 800000.0;
        public double maxAura = 800000.0;
        public double minMagicule = 800000.0;
        public double maxMagicule = 800000.0;
        public double size = 0.0;
        /**
         * Max health quadruples from the third ascension's 100 to 400, the largest single step
         * among the ascension tiers.
         */
        public double maxHealth = 400.0;
        public double maxSpiritualHealth = 1600.0;
        public double attack = 2.0;
        public double attackSpeed = 0.9;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.12;
        public double swimSpeed = 0.0;

        @Override
        public double getMinAura() {
            return minAura;
        }

        public double getMaxAura() {
            return maxAura;
        }

        @Override
        public double getMinMagicule() {
            return minMagicule;
        }

        public double getMaxMagicule() {
            return maxMagicule;
        }

        @Override
        public double getSize() {
            return size;
        }

        @Override
        public double getMaxHealth() {
            return maxHealth;
        }

        public double getMaxSpiritualHealth() {
            return maxSpiritualHealth;
        }

        @Override
        public double getAttack() {
            return attack;
        }

        public double getAttackSpeed() {
            return attackSpeed;
        }

        public double getKnockbackResistance() {
            return knockbackResistance;
        }

        public double getMovementSpeed() {
            return movementSpeed;
        }

        public double getSwimSpeed() {
            return swimSpeed;
        }
    }

    /**
     * Each tier instance is created once with the config and exposed as a mutable public field;
     * the field names repeat the nested class names.
     */
    public UshiwakamaruConfig.Base Base = new Base();

    public UshiwakamaruConfig.FirstAscension FirstAscension = new FirstAscension();

    public UshiwakamaruConfig.SecondAscension SecondAscension = new SecondAscension();

    public UshiwakamaruConfig.ThirdAscension ThirdAscension = new ThirdAscension();

    public UshiwakamaruConfig.LastAscension LastAscension = new LastAscension();
}
