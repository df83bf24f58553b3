/*
 * Holds one race's tunable stats for five stages, Base and then four ascensions, as public double
 * fields with getters. The outer ManasConfig owns one instance of each stage class. Each stage
 * extends RaceConfig.Default, and its @Override getters return its own fields in place of the
 * inherited values. No method computes anything or depends on call order; the only state is the
 * field values as they are when a getter is called. Aura and magicule share one range per stage,
 * and the ranges rise with each stage.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

/**
 * All five stage objects are created during construction, so none is null unless reassigned. Each
 * field shares its name with its nested class, which Java allows because type and variable names
 * are looked up separately.
 */
public class CaligulaConfig extends ManasConfig {
    public Base Base = new Base();
    public FirstAscension FirstAscension = new FirstAscension();
    public SecondAscension SecondAscension = new SecondAscension();
    public ThirdAscension ThirdAscension = new ThirdAscension();
    public LastAscension LastAscension = new LastAscension();

    /**
     * Returns a fixed file name for this config. It uses the same prefix as the other race configs
     * in this package, followed by this race's name.
     */
    public String getFileName() {
        return "fate_tensura_addon-caligula";
    }

    /**
     * Starting stage: aura and magicule 100–300, a range whose max is three times its min. Max
     * health is 45 with spiritual health 180 (4×). The later stages do not all keep that ratio:
     * the first ascension has 360/250 = 1.44× and the last has 4400/1200 ≈ 3.67×.
     */
    public static class Base extends RaceConfig.Default {
        /**
         * Each min/max pair bounds one range, and every stage in this class keeps min ≤ max. The
         * getters do no checking, so edited values are returned as they stand.
         */
        public double minAura = 100.0;
        public double maxAura = 300.0;
        public double minMagicule = 100.0;
        public double maxMagicule = 300.0;
        /**
         * size, knockbackResistance and swimSpeed are 0.0 at every stage in this class and never
         * change between ascensions.
         */
        public double size = 0.0;
        public double maxHealth = 45.0;
        public double maxSpiritualHealth = 180.0;
        /**
         * attack rises by 0.5 per stage (3.5 to 5.5), attackSpeed by 0.05 (0.5 to 0.7) and
         * movementSpeed by 0.01 (0.05 to 0.09). At each stage, attackSpeed and movementSpeed here
         * are one step below the matching values in the other two race configs.
         */
        public double attack = 3.5;
        public double attackSpeed = 0.5;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.05;
        public double swimSpeed = 0.0;

        @Override
        public double getMinAura() {
            return this.minAura;
        }

        public double getMaxAura() {
            return this.maxAura;
        }

        @Override
        public double getMinMagicule() {
            return this.minMagicule;
        }

        @Override
        public double getMaxMagicule() {
            return this.maxMagicule;
        }

        @Override
        public double getSize() {
            return this.size;
        }

        @Override
        public double getMaxHealth() {
            return this.maxHealth;
        }

        @Override
        public double getMaxSpiritualHealth() {
            return this.maxSpiritualHealth;
        }

        @Override
        public double getAttack() {
            return this.attack;
        }

        public double getAttackSpeed() {
            return this.attackSpeed;
        }

        public double getKnockbackResistance() {
            return this.knockbackResistance;
        }

        @Override
        public double getMovementSpeed() {
            return this.movementSpeed;
        }

        public double getSwimSpeed() {
            return this.swimSpeed;
        }
    }

    /**
     * Aura and magicule rise to 60250–80132. The max is 60250 × 1.33 = 80132.5 with the fraction
     * dropped. Max health is 250 with spiritual health 360.
     */
    public static class FirstAscension extends RaceConfig.Default {
        public double minAura = 60250.0;
        public double maxAura = 80132.0;
        public double minMagicule = 60250.0;
        public double maxMagicule = 80132.0;
        public double size = 0.0;
        public double maxHealth = 250.0;
        public double maxSpiritualHealth = 360.0;
        public double attack = 4.0;
        public double attackSpeed = 0.55;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.06;
        public double swimSpeed = 0.0;

        @Override
        public double getMinAura() {
            return this.minAura;
        }

        public double getMaxAura() {
            return this.maxAura;
        }

        @Override
        public double getMinMagicule() {
            return this.minMagicule;
        }

        @Override
        public double getMaxMagicule() {
            return this.maxMagicule;
        }

        @Override
        public double getSize() {
            return this.size;
        }

        @Override
        public double getMaxHealth() {
            return this.maxHealth;
        }

        @Override
        public double getMaxSpiritualHealth() {
            return this.maxSpiritualHealth;
        }

        @Override
        public double getAttack() {
            return this.attack;
        }

        public double getAttackSpeed() {
            return this.attackSpeed;
        }

        public double getKnockbackResistance() {
            return this.knockbackResistance;
        }

        @Override
        public double getMovementSpeed() {
            return this.movementSpeed;
        }

        public double getSwimSpeed() {
            return this.swimSpeed;
        }
    }

    /**
     * The mins double from 60250 to 120500, and 120500 × 1.33 gives exactly 160265 for the max.
     * Health is 400 with spiritual health 1600.
     */
    public static class SecondAscension extends RaceConfig.Default {
        public double minAura = 120500.0;
        public double maxAura = 160265.0;
        public double minMagicule = 120500.0;
        public double maxMagicule = 160265.0;
        public double size = 0.0;
        public double maxHealth = 400.0;
        public double maxSpiritualHealth = 1600.0;
        public double attack = 4.5;
        public double attackSpeed = 0.6;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.07;
        public double swimSpeed = 0.0;

        @Override
        public double getMinAura() {
            return this.minAura;
        }

        public double getMaxAura() {
            return this.maxAura;
        }

        @Override
        public double getMinMagicule() {
            return this.minMagicule;
        }

        @Override
        public double getMaxMagicule() {
            return this.maxMagicule;
        }

        @Override
        public double getSize() {
            return this.size;
        }

        @Override
        public double getMaxHealth() {
            return this.maxHealth;
        }

        @Override
        public double getMaxSpiritualHealth() {
            return this.maxSpiritualHealth;
        }

        @Override
        public double getAttack() {
            return this.attack;
        }

        public double getAttackSpeed() {
            return this.attackSpeed;
        }

        public double getKnockbackResistance() {
            return this.knockbackResistance;
        }

        @Override
        public double getMovementSpeed() {
            return this.movementSpeed;
        }

        public double getSwimSpeed() {
            return this.swimSpeed;
        }
    }

    /**
     * The min rises to 250000, a little over double 120500. The max 333333 is 250000 × 4/3 rounded
     * down. Health is 700 with spiritual health 2800.
     */
    public static class ThirdAscension extends RaceConfig.Default {
        public double minAura = 250000.0;
        public double maxAura = 333333.0;
        public double minMagicule = 250000.0;
        public double maxMagicule = 333333.0;
        public double size = 0.0;
        public double maxHealth = 700.0;
        public double maxSpiritualHealth = 2800.0;
        public double attack = 5.0;
        public double attackSpeed = 0.65;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.08;
        public double swimSpeed = 0.0;

        @Override
        public double getMinAura() {
            return this.minAura;
        }

        public double getMaxAura() {
            return this.maxAura;
        }

        @Override
        public double getMinMagicule() {
            return this.minMagicule;
        }

        @Override
        public double getMaxMagicule() {
            return this.maxMagicule;
        }

        @Override
        public double getSize() {
            return this.size;
        }

        @Override
        public double getMaxHealth() {
            return this.maxHealth;
        }

        @Override
        public double getMaxSpiritualHealth() {
            return this.maxSpiritualHealth;
        }

        @Override
        public double getAttack() {
            return this.attack;
        }

        public double getAttackSpeed() {
            return this.attackSpeed;
        }

        public double getKnockbackResistance() {
            return this.knockbackResistance;
        }

        @Override
        public double getMovementSpeed() {
            return this.movementSpeed;
        }

        public double getSwimSpeed() {
            return this.swimSpeed;
        }
    }

    /**
     * Min and max are both 500000 for aura and for magicule, so each range is one value, twice the
     * third ascension's min. Health 1200, spiritual health 4400 and attack 5.5 are the highest
     * values in this class.
     */
    public static class LastAscension extends RaceConfig.Default {
        public double minAura = 500000.0;
        public double maxAura = 500000.0;
        public double minMagicule = 500000.0;
        public double maxMagicule = 500000.0;
        public double size = 0.0;
        public double maxHealth = 1200.0;
        public double maxSpiritualHealth = 4400.0;
        public double attack = 5.5;
        public double attackSpeed = 0.7;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.09;
        public double swimSpeed = 0.0;

        @Override
        public double getMinAura() {
            return this.minAura;
        }

        public double getMaxAura() {
            return this.maxAura;
        }

        @Override
        public double getMinMagicule() {
            return this.minMagicule;
        }

        @Override
        public double getMaxMagicule() {
            return this.maxMagicule;
        }

        @Override
        public double getSize() {
            return this.size;
        }

        @Override
        public double getMaxHealth() {
            return this.maxHealth;
        }

        @Override
        public double getMaxSpiritualHealth() {
            return this.maxSpiritualHealth;
        }

        @Override
        public double getAttack() {
            return this.attack;
        }

        public double getAttackSpeed() {
            return this.attackSpeed;
        }

        public double getKnockbackResistance() {
            return this.knockbackResistance;
        }

        @Override
        public double getMovementSpeed() {
            return this.movementSpeed;
        }

        public double getSwimSpeed() {
            return this.swimSpeed;
        }
    }
}
