/*
 * Holds one race's tunable stats for five stages, Base and then four ascensions, as public double
 * fields with getters. The outer ManasConfig owns one instance of each stage class. Each stage
 * extends RaceConfig.Default, and its @Override getters return its own fields in place of the
 * inherited values. There are no calculations and no required call order; the only state is the
 * field values read at call time. Aura and magicule share one range at every stage, and size stays
 * at 0.7 throughout.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

/**
 * All five stage objects are built when the config is constructed, so none is null unless
 * something reassigns it. Each field name matches its nested class name, which Java resolves
 * separately from the type.
 */
public class BarghestConfig extends ManasConfig {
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
        return "fate_tensura_addon-barghest";
    }

    /**
     * Starting stage: aura and magicule 500–700, max health 50 and spiritual health 200, which is
     * four times max health. That ratio does not hold at every stage: it is 2× in the first
     * ascension and 4800/1400 ≈ 3.43× in the last.
     */
    public static class Base extends RaceConfig.Default {
        /**
         * Each min/max pair bounds one range, and every stage here keeps min ≤ max. The getters
         * return the fields unchecked, so any edited values are returned as they are.
         */
        public double minAura = 500.0;
        public double maxAura = 700.0;
        public double minMagicule = 500.0;
        public double maxMagicule = 700.0;
        /**
         * size is 0.7 at every stage, and knockbackResistance and swimSpeed stay at 0.0.
         * Ascensions therefore leave these three stats unchanged.
         */
        public double size = 0.7;
        public double maxHealth = 50.0;
        public double maxSpiritualHealth = 200.0;
        /**
         * attack rises by 0.5 per stage (2.5 to 4.5), attackSpeed by 0.05 (0.6 to 0.8) and
         * movementSpeed by 0.01 (0.06 to 0.1).
         */
        public double attack = 2.5;
        public double attackSpeed = 0.6;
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
     * Aura and magicule jump to 75000–99750, with the max equal to the min times 1.33 (75000 ×
     * 1.33 = 99750). Max health is 200 but spiritual health is only 400, twice max health rather
     * than four times.
     */
    public static class FirstAscension extends RaceConfig.Default {
        public double minAura = 75000.0;
        public double maxAura = 99750.0;
        public double minMagicule = 75000.0;
        public double maxMagicule = 99750.0;
        public double size = 0.7;
        public double maxHealth = 200.0;
        public double maxSpiritualHealth = 400.0;
        public double attack = 3.0;
        public double attackSpeed = 0.65;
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
     * The mins double from 75000 to 150000, and the max stays at 1.33 × min = 199500. Health is
     * 450 with spiritual health 1800, back to the 4× ratio.
     */
    public static class SecondAscension extends RaceConfig.Default {
        public double minAura = 150000.0;
        public double maxAura = 199500.0;
        public double minMagicule = 150000.0;
        public double maxMagicule = 199500.0;
        public double size = 0.7;
        public double maxHealth = 450.0;
        public double maxSpiritualHealth = 1800.0;
        public double attack = 3.5;
        public double attackSpeed = 0.7;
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
     * The mins double again to 300000. The max 400000 is exactly 300000 × 4/3, a slightly larger
     * ratio than the 1.33 used in the earlier ascensions. Health is 800 with spiritual health
     * 3200.
     */
    public static class ThirdAscension extends RaceConfig.Default {
        public double minAura = 300000.0;
        public double maxAura = 400000.0;
        public double minMagicule = 300000.0;
        public double maxMagicule = 400000.0;
        public double size = 0.7;
        public double maxHealth = 800.0;
        public double maxSpiritualHealth = 3200.0;
        public double attack = 4.0;
        public double attackSpeed = 0.75;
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

    /**
     * Min and max are both 600000 for aura and for magicule, so each range is one value, and the
     * min doubles once more from 300000. Health 1400 and spiritual health 4800 are the highest
     * values in this class.
     */
    public static class LastAscension extends RaceConfig.Default {
        public double minAura = 600000.0;
        public double maxAura = 600000.0;
        public double minMagicule = 600000.0;
        public double maxMagicule = 600000.0;
        public double size = 0.7;
        public double maxHealth = 1400.0;
        public double maxSpiritualHealth = 4800.0;
        public double attack = 4.5;
        public double attackSpeed = 0.8;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.1;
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
