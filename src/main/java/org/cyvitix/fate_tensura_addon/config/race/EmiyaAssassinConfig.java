/*
 * Holds five tiers of race stat values, a base tier and four ascensions, each a nested
 * RaceConfig.Default subclass whose public double fields carry the numbers and whose getters
 * return them unchanged. The outer ManasConfig keeps one instance of each tier in a public field
 * and names its settings set through getFileName. Unlike the Einzbern config there is no index
 * method, so callers reach a tier by reading its field directly. Getters read their fields on
 * every call, so a value written into a field later is what callers see.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

/**
 * Configuration for the Emiya Assassin race.
 */
public class EmiyaAssassinConfig extends ManasConfig {
    /**
     * All five tiers are built with the config. Each field shares its type's name, and in an
     * expression the bare name means the field. With no lookup by number, code elsewhere names the
     * tier it wants.
     */
    public Base Base = new Base();
    public FirstAscension FirstAscension = new FirstAscension();
    public SecondAscension SecondAscension = new SecondAscension();
    public ThirdAscension ThirdAscension = new ThirdAscension();
    public LastAscension LastAscension = new LastAscension();

    /**
     * A fixed string, distinct from the Emiya and Einzbern names, so these values are kept apart
     * from theirs.
     */
    public String getFileName() {
        return "fate_tensura_addon-emiya_assassin";
    }

    /**
     * Base tier: aura and magicule share the same 30 to 50 range, far below the first ascension.
     * Max health is 30 and spiritual health 120.
     */
    public static class Base extends RaceConfig.Default {
        public double minAura = 30;
        public double maxAura = 50;
        public double minMagicule = 30;
        public double maxMagicule = 50;
        public double size = 0;
        public double maxHealth = 30;
        /**
         * Spiritual health is four times max health in every tier of this class: 30 and 120 here,
         * then 100/400, 250/1000, 400/1600 and 800/3200. The Emiya config uses the same pairs.
         */
        public double maxSpiritualHealth = 120;
        public double attack = 1;
        /**
         * Attack speed rises by 0.05 per tier (0.7, 0.75, 0.8, 0.85, 0.9). Movement speed rises by
         * 0.01 per tier except for a last step of 0.02 (0.07 up to 0.12). Knockback resistance,
         * size and swim speed stay 0 throughout.
         */
        public double attackSpeed = 0.7;
        public double knockbackResistance = 0;
        public double movementSpeed = 0.07;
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
     * First ascension: aura and magicule both span 25000 to 33250, a maximum 1.33 times the
     * minimum. The minimum then doubles at each ascension, to 50000, 100000 and 200000.
     */
    public static class FirstAscension extends RaceConfig.Default {
        public double minAura = 25000;
        public double maxAura = 33250;
        public double minMagicule = 25000;
        public double maxMagicule = 33250;
        public double size = 0;
        public double maxHealth = 100;
        public double maxSpiritualHealth = 400;
        public double attack = 1;
        public double attackSpeed = 0.75;
        public double knockbackResistance = 0;
        public double movementSpeed = 0.08;
        public double swimSpeed = 0;

        /**
         * Getters return their fields with no clamping and no check that the minimum is at most
         * the maximum; the same holds in every tier.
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
     * Second ascension: this tier keeps the 1.33 ratio at 50000 to 66500 and lifts max health to
     * 250, while attack stays 1.
     */
    public static class SecondAscension extends RaceConfig.Default {
        public double minAura = 50000;
        public double maxAura = 66500;
        public double minMagicule = 50000;
        public double maxMagicule = 66500;
        public double size = 0;
        public double maxHealth = 250;
        public double maxSpiritualHealth = 1000;
        public double attack = 1;
        public double attackSpeed = 0.8;
        public double knockbackResistance = 0;
        public double movementSpeed = 0.09;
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
     * Third ascension: both aura and magicule span 100000 to 133333, and this is the first tier
     * where attack rises above 1, to 1.5.
     */
    public static class ThirdAscension extends RaceConfig.Default {
        public double minAura = 100000;
        public double maxAura = 133333;
        public double minMagicule = 100000;
        public double maxMagicule = 133333;
        public double size = 0;
        public double maxHealth = 400;
        public double maxSpiritualHealth = 1600;
        public double attack = 1.5;
        public double attackSpeed = 0.85;
        public double knockbackResistance = 0;
        public double movementSpeed = 0.1;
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
     * Last ascension: minimum and maximum are both 200000 for aura and for magicule, so each range
     * holds a single value, and attack reaches 2.
     */
    public static class LastAscension extends RaceConfig.Default {
        public double minAura = 200000;
        public double maxAura = 200000;
        public double minMagicule = 200000;
        public double maxMagicule = 200000;
        public double size = 0;
        public double maxHealth = 800;
        public double maxSpiritualHealth = 3200;
        public double attack = 2;
        public double attackSpeed = 0.9;
        public double knockbackResistance = 0;
        public double movementSpeed = 0.12;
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
