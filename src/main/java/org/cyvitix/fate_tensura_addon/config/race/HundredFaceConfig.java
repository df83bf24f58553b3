/*
 * Holds a race's stats across a base stage and four ascensions, with one RaceConfig.Default
 * subclass for each, whose getters override the parent's values with this class's public fields.
 * The ManasConfig wrapper builds every stage instance up front and supplies its name through
 * getFileName. No getter computes or checks anything: each returns its field as it stands when
 * called. Aura and magicule bounds match the Hassan config stage for stage, while health and
 * attack are the lowest of the three races and size stays at 0.0 throughout.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

public class HundredFaceConfig extends ManasConfig {

    /**
     * The field and its nested type share the name Base. In an expression the field takes
     * precedence, so Base.maxAura reads this instance's field, while new Base() still names the
     * class.
     */
    public Base Base = new Base();

    /**
     * The ascension instances are created with the config in rising order. Each holds separate
     * fields, so changing one stage leaves the others untouched.
     */
    public FirstAscension FirstAscension = new FirstAscension();
    public SecondAscension SecondAscension = new SecondAscension();
    public ThirdAscension ThirdAscension = new ThirdAscension();
    public LastAscension LastAscension = new LastAscension();

    /**
     * Returns a fixed name string. The Hassan and Heracles configs return their own, so the three
     * stay distinct.
     */
    public String getFileName() {
        return "fate_tensura_addon-hundred_face";
    }

    /**
     * The bounds of 500 to 700, attack speed of 0.6 and movement speed of 0.06 equal Hassan's base
     * stage, but health and attack are lower.
     */
    public static class Base extends RaceConfig.Default {
        public double minAura = 500;
        public double maxAura = 700;

        public double minMagicule = 500;
        public double maxMagicule = 700;

        /**
         * Size stays 0.0 in all five stages, unlike Heracles, where it grows.
         */
        public double size = 0.0;

        /**
         * Spiritual health is four times max health at every stage here: 20 gives 80 now, and 600
         * gives 2400 at the last stage.
         */
        public double maxHealth = 20.0;
        public double maxSpiritualHealth = 80.0;

        /**
         * Attack climbs by 0.5 per stage, from 1.0 here to 3.0 at the last stage, and each step is
         * 1.0 below the matching Hassan value.
         */
        public double attack = 1.0;
        public double attackSpeed = 0.6;

        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.06;
        public double swimSpeed = 0.0;

        @Override
        public double getMinAura() {
            return minAura;
        }
        /**
         * Returns the field with no check against minAura, so the ordering of the bounds depends
         * only on the values stored.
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
     * Bounds run from 75000 to 99750, with the max 1.33 times the min.
     */
    public static class FirstAscension extends RaceConfig.Default {
        public double minAura = 75000;
        public double maxAura = 99750;

        public double minMagicule = 75000;
        public double maxMagicule = 99750;

        public double size = 0.0;

        /**
         * Health doubles from 20 to 40 here. After that the steps are uneven: 150, 200 and 600 in
         * the later stages.
         */
        public double maxHealth = 40;
        public double maxSpiritualHealth = 160;

        public double attack = 1.5;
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
     * The second ascension doubles the bounds to 150000 through 199500.
     */
    public static class SecondAscension extends RaceConfig.Default {
        public double minAura = 150000;
        public double maxAura = 199500;

        public double minMagicule = 150000;
        public double maxMagicule = 199500;

        public double size = 0.0;

        /**
         * Health nearly quadruples here, from 40 to 150, with spiritual health following at 600.
         */
        public double maxHealth = 150;
        public double maxSpiritualHealth = 600;

        public double attack = 2;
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
     * The third ascension runs from 300000 to 400000, with the max exactly four-thirds of the min.
     */
    public static class ThirdAscension extends RaceConfig.Default {
        public double minAura = 300000;
        public double maxAura = 400000;

        public double minMagicule = 300000;
        public double maxMagicule = 400000;

        public double size = 0.0;

        /**
         * Health rises only 50 here, from 150 to 200, the smallest step between two ascensions in
         * this table.
         */
        public double maxHealth = 200;
        public double maxSpiritualHealth = 800;

        public double attack = 2.5;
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
     * The last stage pins both bounds at 600000, so the min and max getters return the same value.
     */
    public static class LastAscension extends RaceConfig.Default {
        public double minAura = 600000;
        public double maxAura = 600000;

        public double minMagicule = 600000;
        public double maxMagicule = 600000;

        public double size = 0.0;

        /**
         * Max health triples from 200 to 600, a rise of 400 and the largest absolute jump in this
         * table.
         */
        public double maxHealth = 600;
        public double maxSpiritualHealth = 2400;

        public double attack = 3.0;
        public double attackSpeed = 0.8;

        /**
         * Knockback resistance and swim speed are 0.0 here as in every other stage, so their
         * getters return 0.0 unless the fields are changed.
         */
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
