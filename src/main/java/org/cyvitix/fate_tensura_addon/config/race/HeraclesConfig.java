/*
 * Defines the stat table for a race with a base stage and four ascensions, each a
 * RaceConfig.Default subclass whose overridden getters return its own public fields. The outer
 * ManasConfig creates one instance per stage when it is constructed and names itself through
 * getFileName. Getters read their field on each call and do no bounds checks or calculations, so
 * the numbers below are the whole behaviour. Unlike the Hassan and Hundred Face tables, size grows
 * with each stage, and the starting aura minimum is ten times theirs.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

public class HeraclesConfig extends ManasConfig {

    /**
     * Each stage is built eagerly as the config is constructed, and each holds separate fields, so
     * changing one stage's numbers does not touch another's.
     */
    public Base Base = new Base();

    public FirstAscension FirstAscension = new FirstAscension();
    public SecondAscension SecondAscension = new SecondAscension();
    public ThirdAscension ThirdAscension = new ThirdAscension();
    public LastAscension LastAscension = new LastAscension();

    /**
     * Fixed name for this config, different from the names returned by the other race configs in
     * the package.
     */
    public String getFileName() {
        return "fate_tensura_addon-heracles";
    }

    /**
     * Base bounds run from 5000 to 6000. The max is 1.2 times the min, a narrower ratio than the
     * 1.33 the ascensions use.
     */
    public static class Base extends RaceConfig.Default {
        public double minAura = 5000;
        public double maxAura = 6000;

        public double minMagicule = 5000;
        public double maxMagicule = 6000;

        /**
         * Size is non-zero here. It grows by 0.1 per stage through the third ascension (0.4, 0.5,
         * 0.6, 0.7), then jumps by 0.2 to 0.9 at the last stage.
         */
        public double size = 0.4;

        /**
         * Spiritual health is four times max health here (50 gives 200), as it is in the second
         * and third ascensions.
         */
        public double maxHealth = 50.0;
        public double maxSpiritualHealth = 200.0;

        /**
         * Attack starts at 3.5 and adds 0.5 per stage to reach 5.5. Attack speed and movement
         * speed follow the same 0.05 and 0.01 steps as the other two races.
         */
        public double attack = 3.5;
        public double attackSpeed = 0.6;

        /**
         * Knockback resistance and swim speed stay 0.0 at every stage, even as size grows.
         */
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.06;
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
        /**
         * This getter and the others pass their field through without clamping, so a zero or
         * negative value written to a field is returned as it is.
         */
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
     * Bounds run from 125000 to 166250, since 125000 x 1.33 = 166250.
     */
    public static class FirstAscension extends RaceConfig.Default {
        public double minAura = 125000;
        public double maxAura = 166250;

        public double minMagicule = 125000;
        public double maxMagicule = 166250;

        public double size = 0.5;

        /**
         * Here spiritual health is only twice max health (200 gives 400) rather than four times,
         * as it is in the base, second and third stages.
         */
        public double maxHealth = 200;
        public double maxSpiritualHealth = 400;

        public double attack = 4;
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
     * The second ascension doubles both first-stage bounds, giving 250000 through 332500.
     */
    public static class SecondAscension extends RaceConfig.Default {
        public double minAura = 250000;
        public double maxAura = 332500;

        public double minMagicule = 250000;
        public double maxMagicule = 332500;

        public double size = 0.6;

        /**
         * Health more than doubles from 200 to 450, and spiritual health goes from 400 to 1800,
         * which is four times 450.
         */
        public double maxHealth = 450;
        public double maxSpiritualHealth = 1800;

        public double attack = 4.5;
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
     * The min doubles again to 500000. The max of 666666 is four-thirds of it with the fraction
     * dropped, which is slightly above the 1.33 ratio of the earlier stages.
     */
    public static class ThirdAscension extends RaceConfig.Default {
        public double minAura = 500000;
        public double maxAura = 666666;

        public double minMagicule = 500000;
        public double maxMagicule = 666666;

        public double size = 0.7;

        /**
         * Max health 800 and spiritual health 3200 keep the four-to-one ratio.
         */
        public double maxHealth = 800;
        public double maxSpiritualHealth = 3200;

        public double attack = 5;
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
     * The last stage pins both bounds at 1000000, so the min and max getters return the same
     * value.
     */
    public static class LastAscension extends RaceConfig.Default {
        public double minAura = 1000000;
        public double maxAura = 1000000;

        public double minMagicule = 1000000;
        public double maxMagicule = 1000000;

        public double size = 0.9;

        /**
         * Spiritual health of 4800 is about 3.43 times the max health of 1400, which is off the
         * four-to-one ratio of the base, second and third stages.
         */
        public double maxHealth = 1400;
        public double maxSpiritualHealth = 4800;

        public double attack = 5.5;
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
