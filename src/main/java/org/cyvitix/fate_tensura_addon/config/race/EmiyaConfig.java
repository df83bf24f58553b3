/*
 * Holds five tiers of race stat values, a base tier and four ascensions, laid out field for field
 * like the Emiya Assassin config but with larger aura and magicule ranges and lower attack and
 * movement speeds. Each tier is a nested RaceConfig.Default subclass whose public double fields
 * feed getters that return them unchanged. The outer ManasConfig keeps one instance per tier in a
 * public field and names the settings set through getFileName. There is no index lookup, so
 * callers read the tier field they need.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

/**
 * Configuration for the Emiya family.
 */
public class EmiyaConfig extends ManasConfig {
    /**
     * Each tier is built once with the config. A bare field name in an expression here means the
     * field, not the nested type of the same name.
     */
    public Base Base = new Base();
    public FirstAscension FirstAscension = new FirstAscension();
    public SecondAscension SecondAscension = new SecondAscension();
    public ThirdAscension ThirdAscension = new ThirdAscension();
    public LastAscension LastAscension = new LastAscension();

    /**
     * A fixed name, distinct from the other two configs' names, so these values are kept
     * separately.
     */
    public String getFileName() {
        return "fate_tensura_addon-emiya";
    }

    /**
     * Base tier: aura and magicule are both 2000 to 3000, well above the assassin base of 30 to
     * 50. Health is 30 and spiritual health 120.
     */
    public static class Base extends RaceConfig.Default {
        public double minAura = 2000;
        public double maxAura = 3000;
        public double minMagicule = 2000;
        public double maxMagicule = 3000;
        public double size = 0;
        public double maxHealth = 30;
        public double maxSpiritualHealth = 120;
        public double attack = 1;
        /**
         * Attack speed climbs 0.2, 0.25, 0.3, 0.35, 0.4, each 0.5 below the assassin value at the
         * same tier. Movement speed goes from 0.02 to 0.06 in steps of 0.01, 0.05 below the
         * assassin value in the first four tiers and 0.06 below in the last. Size, knockback
         * resistance and swim speed stay 0 in every tier.
         */
        public double attackSpeed = 0.2;
        public double knockbackResistance = 0;
        public double movementSpeed = 0.02;
        public double swimSpeed = 0;

        /**
         * Getters return their fields untouched, with no clamping, so a field edited after
         * construction is what the next call reports.
         */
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
     * First ascension: both ranges span 100000 to 133000, a maximum 1.33 times the minimum and
     * four times the assassin's first ascension. The minimum then doubles at each ascension, to
     * 200000, 400000 and 800000.
     */
    public static class FirstAscension extends RaceConfig.Default {
        public double minAura = 100000;
        public double maxAura = 133000;
        public double minMagicule = 100000;
        public double maxMagicule = 133000;
        public double size = 0;
        /**
         * Max health 100 and spiritual health 400 keep the fourfold ratio that runs through every
         * tier: 30/120, 100/400, 250/1000, 400/1600 and 800/3200.
         */
        public double maxHealth = 100;
        public double maxSpiritualHealth = 400;
        public double attack = 1;
        public double attackSpeed = 0.25;
        public double knockbackResistance = 0;
        public double movementSpeed = 0.03;
        public double swimSpeed = 0;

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
     * Second ascension: both ranges span 200000 to 266000, the same 1.33 ratio, and attack is
     * still 1.
     */
    public static class SecondAscension extends RaceConfig.Default {
        public double minAura = 200000;
        public double maxAura = 266000;
        public double minMagicule = 200000;
        public double maxMagicule = 266000;
        public double size = 0;
        public double maxHealth = 250;
        public double maxSpiritualHealth = 1000;
        public double attack = 1;
        public double attackSpeed = 0.3;
        public double knockbackResistance = 0;
        public double movementSpeed = 0.04;
        public double swimSpeed = 0;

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
     * Third ascension: both ranges span 400000 to 533333, a maximum about 4/3 of the minimum, and
     * attack rises to 1.5.
     */
    public static class ThirdAscension extends RaceConfig.Default {
        public double minAura = 400000;
        public double maxAura = 533333;
        public double minMagicule = 400000;
        public double maxMagicule = 533333;
        public double size = 0;
        public double maxHealth = 400;
        public double maxSpiritualHealth = 1600;
        public double attack = 1.5;
        public double attackSpeed = 0.35;
        public double knockbackResistance = 0;
        public double movementSpeed = 0.05;
        public double swimSpeed = 0;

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
     * Last ascension: minimum and maximum are both 800000 for aura and magicule, so each range
     * holds one value, four times the assassin's 200000. Attack reaches 2.
     */
    public static class LastAscension extends RaceConfig.Default {
        public double minAura = 800000;
        public double maxAura = 800000;
        public double minMagicule = 800000;
        public double maxMagicule = 800000;
        public double size = 0;
        public double maxHealth = 800;
        public double maxSpiritualHealth = 3200;
        public double attack = 2;
        public double attackSpeed = 0.4;
        public double knockbackResistance = 0;
        public double movementSpeed = 0.06;
        public double swimSpeed = 0;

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
}
