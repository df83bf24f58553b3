/*
 * Holds the stat table for five Van Gogh tiers, a Base tier followed by four ascensions. Each tier
 * is a RaceConfig.Default subclass whose public double fields carry the defaults and whose getters
 * return them unchanged. The outer ManasConfig keeps one instance of each tier as a public field
 * and names itself through getFileName. There is no stage lookup here, so callers pick a tier by
 * reading the matching field.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

/**
 * Groups the five tier classes with the instances that carry their values.
 */
public class VanGoghConfig extends ManasConfig {
    /**
     * Returns a fixed string, sharing the prefix used by the Tohsaka and Ushiwakamaru configs with
     * its own suffix.
     */
    public String getFileName() {
        return "fate_tensura_addon-van_gogh";
    }

    /**
     * Starting tier; aura and magicule both span 5000 to 6000.
     */
    public static class Base extends RaceConfig.Default {
        /**
         * In every Van Gogh tier the aura pair equals the magicule pair, so the two should be
         * edited together to keep that match.
         */
        public double minAura = 5000.0;
        public double maxAura = 6000.0;
        public double minMagicule = 5000.0;
        public double maxMagicule = 6000.0;
        public double size = 0.0;
        public double maxHealth = 40.0;
        public double maxSpiritualHealth = 160.0;
        /**
         * Attack is 1.0 in all five Van Gogh tiers, and knockback resistance and swim speed stay
         * 0.0 throughout; only the other fields grow.
         */
        public double attack = 1.0;
        public double attackSpeed = 0.2;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.02;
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
     * First ascension minimum is 125000, twenty-five times Base's 5000.
     */
    public static class FirstAscension extends RaceConfig.Default {
        public double minAura = 125000.0;
        /**
         * 166250 is 125000 × 1.33; the second and third ascensions keep about the same max-to-min
         * ratio.
         */
        public double maxAura = 166250.0;
        public double minMagicule = 125000.0;
        public double maxMagicule = 166250.0;
        public double size = 0.0;
        /**
         * Max health jumps fivefold from Base's 40 to 200, while spiritual health only doubles
         * from 160 to 320.
         */
        public double maxHealth = 200.0;
        public double maxSpiritualHealth = 320.0;
        public double attack = 1.0;
        public double attackSpeed = 0.25;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.03;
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
     * Minimums double per ascension: 125000, 250000, 500000, 1000000.
     */
    public static class SecondAscension extends RaceConfig.Default {
        public double minAura = 250000.0;
        public double maxAura = 332500.0;
        public double minMagicule = 250000.0;
        public double maxMagicule = 332500.0;
        public double size = 0.0;
        public double maxHealth = 350.0;
        /**
         * From this tier on, spiritual health is four times max health (350 × 4 = 1400, 600 × 4 =
         * 2400, 1000 × 4 = 4000).
         */
        public double maxSpiritualHealth = 1400.0;
        public double attack = 1.0;
        public double attackSpeed = 0.3;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.04;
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
     * Attack speed rises by 0.05 per tier, from 0.2 at Base to 0.4 at LastAscension.
     */
    public static class ThirdAscension extends RaceConfig.Default {
        public double minAura = 500000.0;
        /**
         * 666666 is 500000 × 1.3333 rounded down, matching the lower tiers' ratio.
         */
        public double maxAura = 666666.0;
        public double minMagicule = 500000.0;
        public double maxMagicule = 666666.0;
        public double size = 0.0;
        public double maxHealth = 600.0;
        public double maxSpiritualHealth = 2400.0;
        public double attack = 1.0;
        public double attackSpeed = 0.35;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.05;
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
     * Final tier; min equals max at 1000000 for both aura and magicule, so it gives one fixed
     * value rather than a range.
     */
    public static class LastAscension extends RaceConfig.Default {
        public double minAura = 1000000.0;
        public double maxAura = 1000000.0;
        public double minMagicule = 1000000.0;
        public double maxMagicule = 1000000.0;
        public double size = 0.0;
        public double maxHealth = 1000.0;
        public double maxSpiritualHealth = 4000.0;
        public double attack = 1.0;
        public double attackSpeed = 0.4;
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
     * One instance per tier, created with the config; each field shares its nested class's name
     * and holds a mutable object that callers read directly.
     */
    public VanGoghConfig.Base Base = new Base();

    public VanGoghConfig.FirstAscension FirstAscension = new FirstAscension();

    public VanGoghConfig.SecondAscension SecondAscension = new SecondAscension();

    public VanGoghConfig.ThirdAscension ThirdAscension = new ThirdAscension();

    public VanGoghConfig.LastAscension LastAscension = new LastAscension();
}
