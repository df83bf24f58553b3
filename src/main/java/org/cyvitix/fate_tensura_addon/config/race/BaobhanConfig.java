/*
 * Holds one race's tunable stats for five stages, Base and then four ascensions, as plain public
 * double fields with getters. The outer class is a ManasConfig and owns one instance of each stage
 * class. Each stage extends RaceConfig.Default, and its @Override getters return its own fields in
 * place of the inherited values. Nothing is computed and no call order matters; the only state is
 * the field values as they stand when a getter is called. At every stage aura and magicule share
 * the same range, and both ranges climb from stage to stage.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

/**
 * All five stage objects are created when the config is constructed, so none is null unless
 * something reassigns it. Each field has the same name as its nested class, which Java allows
 * because type names and variable names are resolved separately.
 */
public class BaobhanConfig extends ManasConfig {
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
        return "fate_tensura_addon-baobhan";
    }

    /**
     * Starting stage: aura and magicule both range 2000–3000, and max health is 30 with spiritual
     * health 120. Spiritual health is four times max health at every stage in this class (100→400,
     * 250→1000, 400→1600, 800→3200).
     */
    public static class Base extends RaceConfig.Default {
        /**
         * Each min/max pair bounds one range, and every stage in this class keeps min ≤ max. The
         * getters return the fields without checks, so any edited values, including a reversed
         * pair, are returned as they are.
         */
        public double minAura = 2000.0;
        public double maxAura = 3000.0;
        public double minMagicule = 2000.0;
        public double maxMagicule = 3000.0;
        /**
         * size, knockbackResistance and swimSpeed are 0.0 at every stage in this class, so only
         * the other stats change across ascensions.
         */
        public double size = 0.0;
        public double maxHealth = 30.0;
        public double maxSpiritualHealth = 120.0;
        /**
         * attack, attackSpeed and movementSpeed rise by a fixed step per stage. attack goes up by
         * 0.5 (3.0 to 5.0), attackSpeed by 0.05 (0.6 to 0.8) and movementSpeed by 0.01 (0.06 to
         * 0.1).
         */
        public double attack = 3.0;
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
     * Aura and magicule jump from 2000–3000 to 100000–133000. The max is the min times 1.33
     * (100000 × 1.33 = 133000), and the second ascension uses the same ratio.
     */
    public static class FirstAscension extends RaceConfig.Default {
        public double minAura = 100000.0;
        public double maxAura = 133000.0;
        public double minMagicule = 100000.0;
        public double maxMagicule = 133000.0;
        public double size = 0.0;
        public double maxHealth = 100.0;
        public double maxSpiritualHealth = 400.0;
        public double attack = 3.5;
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
     * The mins double from the first ascension, 100000 to 200000. The max follows at 200000 × 1.33
     * = 266000, and health rises to 250 with spiritual health 1000.
     */
    public static class SecondAscension extends RaceConfig.Default {
        public double minAura = 200000.0;
        public double maxAura = 266000.0;
        public double minMagicule = 200000.0;
        public double maxMagicule = 266000.0;
        public double size = 0.0;
        public double maxHealth = 250.0;
        public double maxSpiritualHealth = 1000.0;
        public double attack = 4.0;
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
     * The mins double again to 400000. The max 533333 is 400000 × 4/3 rounded down, a slightly
     * larger ratio than the 1.33 used in the two stages before.
     */
    public static class ThirdAscension extends RaceConfig.Default {
        public double minAura = 400000.0;
        public double maxAura = 533333.0;
        public double minMagicule = 400000.0;
        public double maxMagicule = 533333.0;
        public double size = 0.0;
        public double maxHealth = 400.0;
        public double maxSpiritualHealth = 1600.0;
        public double attack = 4.5;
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
     * Min and max are both 800000 for aura and for magicule, so each range is a single value. The
     * min doubles once more from 400000, and health, attack and the speed stats reach their
     * highest values here.
     */
    public static class LastAscension extends RaceConfig.Default {
        public double minAura = 800000.0;
        public double maxAura = 800000.0;
        public double minMagicule = 800000.0;
        public double maxMagicule = 800000.0;
        public double size = 0.0;
        public double maxHealth = 800.0;
        public double maxSpiritualHealth = 3200.0;
        public double attack = 5.0;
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
