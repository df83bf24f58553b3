/*
 * Holds the default stat tables for a second race in the same five-stage layout as EnkiduConfig.
 * Each stage is a static nested subclass of RaceConfig.Default whose getters return their public
 * fields unchanged. The outer class owns one instance per stage and supplies its name through
 * getFileName. Aura and magicule ranges match EnkiduConfig stage for stage, while attack, attack
 * speed and movement speed are higher and grow in fixed increments. No value is derived from
 * another, so each default must be edited where it is declared.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

public class GawainConfig extends ManasConfig {
    /**
     * These field names repeat their type names, as in EnkiduConfig. In an expression inside this
     * class, a simple name such as Base refers to the field because Java prefers the variable over
     * the nested type.
     */
    public Base Base = new Base();
    public FirstAscension FirstAscension = new FirstAscension();
    public SecondAscension SecondAscension = new SecondAscension();
    public ThirdAscension ThirdAscension = new ThirdAscension();
    public LastAscension LastAscension = new LastAscension();

    /**
     * Returns a constant that differs from EnkiduConfig's only in the race suffix.
     */
    public String getFileName() {
        return "fate_tensura_addon-gawain";
    }

    public static class Base extends RaceConfig.Default {
        /**
         * Aura and magicule span 5000 to 6000, the same 1.2 ratio as Enkidu's base stage.
         */
        public double minAura = 5000.0;
        public double maxAura = 6000.0;
        public double minMagicule = 5000.0;
        public double maxMagicule = 6000.0;

        public double size = 0.00;

        /**
         * Spiritual health is four times max health here, 45 to 180. SecondAscension (400/1600)
         * and ThirdAscension (700/2800) keep that 4:1 ratio, but FirstAscension (250/360) and
         * LastAscension (1200/4400) do not.
         */
        public double maxHealth = 45.0;
        public double maxSpiritualHealth = 180.0;

        /**
         * Attack grows by 0.5 per stage, from 2.5 here through 3.0, 3.5 and 4.0 to 4.5 at
         * LastAscension.
         */
        public double attack = 2.5;
        /**
         * Attack speed grows by 0.05 per stage, from 0.5 to 0.7. Every value is positive, unlike
         * Enkidu's table, which starts at -0.5.
         */
        public double attackSpeed = 0.5;
        /**
         * knockbackResistance, size and swimSpeed stay 0.00 at every stage of this race.
         */
        public double knockbackResistance = 0.00;
        /**
         * Movement speed rises by 0.01 per stage, from 0.05 here to 0.09 at LastAscension.
         */
        public double movementSpeed = 0.05;
        public double swimSpeed = 0.00;

        
        /**
         * Each getter in every stage class returns its same-named field with no fallback or bound
         * check. A value written to the public field is what the getter reports from then on.
         */
        public double getMinAura() {
            return minAura;
        }

        
        public double getMaxAura() {
            return maxAura;
        }

        
        public double getMinMagicule() {
            return minMagicule;
        }

        
        public double getMaxMagicule() {
            return maxMagicule;
        }

        
        public double getSize() {
            return size;
        }

        
        public double getMaxHealth() {
            return maxHealth;
        }

        public double getMaxSpiritualHealth() {
            return maxSpiritualHealth;
        }

        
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

    public static class FirstAscension extends RaceConfig.Default {
        public double minAura = 125000.0;
        /**
         * The ceiling is 1.33 times the floor, 125000 × 1.33 = 166250, matching Enkidu's
         * FirstAscension.
         */
        public double maxAura = 166250.0;
        public double minMagicule = 125000.0;
        public double maxMagicule = 166250.0;

        public double size = 0.00;

        /**
         * Max health jumps from 45 to 250, more than five times the Base value. Spiritual health
         * only doubles, from 180 to 360, so the spiritual-to-max ratio drops from 4 to 1.44 at
         * this stage.
         */
        public double maxHealth = 250.0;
        public double maxSpiritualHealth = 360.0;

        public double attack = 3.0;
        public double attackSpeed = 0.55;
        public double knockbackResistance = 0.00;
        public double movementSpeed = 0.06;
        public double swimSpeed = 0.00;

        
        public double getMinAura() {
            return minAura;
        }

        
        public double getMaxAura() {
            return maxAura;
        }

        
        public double getMinMagicule() {
            return minMagicule;
        }

        
        public double getMaxMagicule() {
            return maxMagicule;
        }

        
        public double getSize() {
            return size;
        }

        
        public double getMaxHealth() {
            return maxHealth;
        }

        public double getMaxSpiritualHealth() {
            return maxSpiritualHealth;
        }

        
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

    public static class SecondAscension extends RaceConfig.Default {
        public double minAura = 250000.0;
        public double maxAura = 332500.0;
        public double minMagicule = 250000.0;
        public double maxMagicule = 332500.0;

        public double size = 0.00;

        /**
         * Max health and spiritual health here, 400 and 1600, equal Enkidu's LastAscension pair.
         * The 4:1 ratio returns after FirstAscension's 1.44.
         */
        public double maxHealth = 400.0;
        public double maxSpiritualHealth = 1600.0;

        public double attack = 3.5;
        public double attackSpeed = 0.6;
        public double knockbackResistance = 0.00;
        public double movementSpeed = 0.07;
        public double swimSpeed = 0.00;

        
        public double getMinAura() {
            return minAura;
        }

        
        public double getMaxAura() {
            return maxAura;
        }

        
        public double getMinMagicule() {
            return minMagicule;
        }

        
        public double getMaxMagicule() {
            return maxMagicule;
        }

        
        public double getSize() {
            return size;
        }

        
        public double getMaxHealth() {
            return maxHealth;
        }

        public double getMaxSpiritualHealth() {
            return maxSpiritualHealth;
        }

        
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

    public static class ThirdAscension extends RaceConfig.Default {
        public double minAura = 500000.0;
        /**
         * The 666666 ceiling matches Enkidu's ThirdAscension, a ratio of about 1.333 to the 500000
         * floor.
         */
        public double maxAura = 666666.0;
        public double minMagicule = 500000.0;
        public double maxMagicule = 666666.0;

        public double size = 0.00;

        public double maxHealth = 700.0;
        public double maxSpiritualHealth = 2800.0;

        public double attack = 4.0;
        public double attackSpeed = 0.65;

        public double knockbackResistance = 0.00;
        public double movementSpeed = 0.08;
        public double swimSpeed = 0.00;

        
        public double getMinAura() {
            return minAura;
        }

        
        public double getMaxAura() {
            return maxAura;
        }

        
        public double getMinMagicule() {
            return minMagicule;
        }

        
        public double getMaxMagicule() {
            return maxMagicule;
        }

        
        public double getSize() {
            return size;
        }

        
        public double getMaxHealth() {
            return maxHealth;
        }

        public double getMaxSpiritualHealth() {
            return maxSpiritualHealth;
        }

        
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

    public static class LastAscension extends RaceConfig.Default {
        /**
         * Minimum and maximum are both 1000000 for aura and magicule, so this stage's range is a
         * single value, as in Enkidu's LastAscension.
         */
        public double minAura = 1000000.0;
        public double maxAura = 1000000.0;
        public double minMagicule = 1000000.0;
        public double maxMagicule = 1000000.0;

        public double size = 0.00;

        public double maxHealth = 1200.0;
        /**
         * 4400 is about 3.67 times the 1200 max health, not the 4:1 ratio used at Base,
         * SecondAscension and ThirdAscension.
         */
        public double maxSpiritualHealth = 4400.0;

        public double attack = 4.5;
        /**
         * attackSpeed 0.7 and movementSpeed 0.09 end the 0.05 and 0.01 steps that begin at Base.
         */
        public double attackSpeed = 0.7;

        public double knockbackResistance = 0.00;
        public double movementSpeed = 0.09;
        public double swimSpeed = 0.00;

        
        public double getMinAura() {
            return minAura;
        }

        
        public double getMaxAura() {
            return maxAura;
        }

        
        public double getMinMagicule() {
            return minMagicule;
        }

        
        public double getMaxMagicule() {
            return maxMagicule;
        }

        
        public double getSize() {
            return size;
        }

        
        public double getMaxHealth() {
            return maxHealth;
        }

        public double getMaxSpiritualHealth() {
            return maxSpiritualHealth;
        }

        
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
