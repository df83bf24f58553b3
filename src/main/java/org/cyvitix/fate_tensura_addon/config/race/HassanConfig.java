/*
 * Holds the numeric stats of one race across five stages, a base and four ascensions, each a
 * nested subclass of RaceConfig.Default whose getters return its own public fields instead of the
 * parent's values. The outer ManasConfig creates one instance of every stage when it is built and
 * supplies a fixed name through getFileName. Nothing is computed or checked. Each getter reads its
 * field when called, so a change to a field shows on the next call. Most stats climb in fixed
 * steps from stage to stage, while size, knockback resistance and swim speed stay at 0.0 in every
 * stage.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

public class HassanConfig extends ManasConfig {

    /**
     * One instance per stage is created along with the config, so a fresh config already holds
     * every default value below and none of the stage fields starts out null.
     */
    public Base Base = new Base();

    /**
     * The ascensions are listed in rising order. Each has separate fields, so editing one stage
     * leaves the others as they were.
     */
    public FirstAscension FirstAscension = new FirstAscension();
    public SecondAscension SecondAscension = new SecondAscension();
    public ThirdAscension ThirdAscension = new ThirdAscension();
    public LastAscension LastAscension = new LastAscension();

    /**
     * Returns a fixed string. The Heracles and Hundred Face configs in this package each return a
     * different one, so each race config carries its own name.
     */
    public String getFileName() {
        return "fate_tensura_addon-hassan";
    }

    /**
     * Starting stage, with the lowest aura and magicule bounds of the five: 500 to 700, a max 1.4
     * times the min.
     */
    public static class Base extends RaceConfig.Default {
        /**
         * Aura and magicule use identical bounds in every stage of this class, so editing one pair
         * without the other makes them diverge.
         */
        public double minAura = 500;
        public double maxAura = 700;

        public double minMagicule = 500;
        public double maxMagicule = 700;

        /**
         * Size is 0.0 in all five stages of this race.
         */
        public double size = 0.0;

        /**
         * Spiritual health is four times max health at every stage here. For example, 30 gives 120
         * here, and LastAscension's 800 gives 3200.
         */
        public double maxHealth = 30.0;
        public double maxSpiritualHealth = 120.0;

        public double attack = 2.0;
        /**
         * Attack speed rises by 0.05 per stage, from 0.6 here to 0.8 at the last stage, while
         * attack rises by 0.5, from 2.0 to 4.0.
         */
        public double attackSpeed = 0.6;

        public double knockbackResistance = 0.0;
        /**
         * Movement speed rises by 0.01 per stage, from 0.06 here to 0.1 at the last stage.
         */
        public double movementSpeed = 0.06;
        public double swimSpeed = 0.0;

        @Override
        public double getMinAura() {
            return minAura;
        }
        /**
         * Returns the field as it is. Nothing keeps it at or above minAura, so the two bounds stay
         * ordered only as long as the values written to them are ordered.
         */
        public double getMaxAura() {
            return maxAura;
        }
        @Override
        public double getMinMagicule() {
            return minMagicule;
        }
        @Override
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
        @Override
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
        /**
         * Knockback resistance, like swim speed, is 0.0 in every stage, so both getters return 0.0
         * unless their fields are changed.
         */
        public double getKnockbackResistance() {
            return knockbackResistance;
        }
        @Override
        public double getMovementSpeed() {
            return movementSpeed;
        }
        public double getSwimSpeed() {
            return swimSpeed;
        }
    }

    /**
     * The first ascension raises the bounds to 75000 through 99750, where the max is 1.33 times
     * the min (75000 x 1.33 = 99750).
     */
    public static class FirstAscension extends RaceConfig.Default {
        public double minAura = 75000;
        public double maxAura = 99750;

        public double minMagicule = 75000;
        public double maxMagicule = 99750;

        public double size = 0.0;

        /**
         * Health jumps from 30 to 100 here, and spiritual health keeps the four-to-one ratio at
         * 400.
         */
        public double maxHealth = 100;
        public double maxSpiritualHealth = 400;

        public double attack = 2.5;
        public double attackSpeed = 0.65;

        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.07;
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
        @Override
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
        @Override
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
        @Override
        public double getMovementSpeed() {
            return movementSpeed;
        }
        public double getSwimSpeed() {
            return swimSpeed;
        }
    }

    /**
     * The second ascension doubles the first stage's bounds to 150000 through 199500, again a 1.33
     * ratio.
     */
    public static class SecondAscension extends RaceConfig.Default {
        public double minAura = 150000;
        public double maxAura = 199500;

        public double minMagicule = 150000;
        public double maxMagicule = 199500;

        public double size = 0.0;

        /**
         * Max health rises to 250, with spiritual health four times that at 1000.
         */
        public double maxHealth = 250;
        public double maxSpiritualHealth = 1000;

        public double attack = 3.0;
        public double attackSpeed = 0.7;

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
        @Override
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
        @Override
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
        @Override
        public double getMovementSpeed() {
            return movementSpeed;
        }
        public double getSwimSpeed() {
            return swimSpeed;
        }
    }

    /**
     * The third ascension doubles the min again to 300000, but the max of 400000 is exactly
     * four-thirds of it rather than 1.33 times.
     */
    public static class ThirdAscension extends RaceConfig.Default {
        public double minAura = 300000;
        public double maxAura = 400000;

        public double minMagicule = 300000;
        public double maxMagicule = 400000;

        public double size = 0.0;

        public double maxHealth = 400;
        public double maxSpiritualHealth = 1600;

        public double attack = 3.5;
        public double attackSpeed = 0.75;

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
        @Override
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
        @Override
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
        @Override
        public double getMovementSpeed() {
            return movementSpeed;
        }
        public double getSwimSpeed() {
            return swimSpeed;
        }
    }

    /**
     * The last stage fixes both bounds at 600000, so the min and max getters return the same value
     * and the range has no width.
     */
    public static class LastAscension extends RaceConfig.Default {
        public double minAura = 600000;
        public double maxAura = 600000;

        public double minMagicule = 600000;
        public double maxMagicule = 600000;

        public double size = 0.0;

        /**
         * This is the highest health of the five stages, 800, with spiritual health at 3200 under
         * the same four-to-one ratio.
         */
        public double maxHealth = 800;
        public double maxSpiritualHealth = 3200;

        public double attack = 4.0;
        public double attackSpeed = 0.8;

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
        @Override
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
        @Override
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
        @Override
        public double getMovementSpeed() {
            return movementSpeed;
        }
        public double getSwimSpeed() {
            return swimSpeed;
        }
    }

}
