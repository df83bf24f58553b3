/*
 * Holds the adjustable stat defaults for one race across five tiers, Base through LastAscension,
 * as a ManasConfig named by getFileName. Constructing the outer object creates one instance of
 * each nested tier class. Each tier extends RaceConfig.Default and overrides its getters to return
 * its own public double fields, so code that reads a tier through RaceConfig.Default gets these
 * numbers. Nothing is computed: every getter reads its field at call time, so a value written into
 * a field later is what the next call returns. From FirstAscension on, the minimum aura and
 * magicule double at each tier, from 75000 to 600000.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

public class SerenityConfig extends ManasConfig {

    /**
     * Returns the constant name this config supplies to ManasConfig; nothing else in the class
     * reads it.
     */
    public String getFileName() {
        return "fate_tensura_addon-serenity";
    }

    /**
     * All five tier objects are built when the config is constructed, so the fields start
     * non-null. Each field shares its name with its nested type, which is why the declarations
     * qualify the type as SerenityConfig.Base and so on.
     */
    public SerenityConfig.Base Base = new SerenityConfig.Base();
    public SerenityConfig.FirstAscension FirstAscension = new SerenityConfig.FirstAscension();
    public SerenityConfig.SecondAscension SecondAscension = new SerenityConfig.SecondAscension();
    public SerenityConfig.ThirdAscension ThirdAscension = new SerenityConfig.ThirdAscension();
    public SerenityConfig.LastAscension LastAscension = new SerenityConfig.LastAscension();

    /**
     * Starting tier: aura and magicule both range from 500 to 700. Spiritual health is four times
     * max health (20 to 80), a ratio that every tier of this race keeps (40/160, 150/600, 200/800,
     * 600/2400).
     */
    public static class Base extends RaceConfig.Default {
        /**
         * In every tier the aura pair and the magicule pair hold the same numbers, so editing one
         * pair alone is the only way they come to differ.
         */
        public double minAura = 500.0D;
        public double maxAura = 700.0D;
        public double minMagicule = 500.0D;
        public double maxMagicule = 700.0D;
        /**
         * size, knockbackResistance and swimSpeed are 0.0 in all five tiers of this class.
         */
        public double size = 0.0D;
        public double maxHealth = 20.0D;
        public double maxSpiritualHealth = 80.0D;
        public double attack = 1.0D;
        /**
         * attackSpeed rises by 0.05 per tier, from 0.7 here to 0.9 in LastAscension. movementSpeed
         * goes 0.07, 0.08, 0.09, 0.1, then 0.12.
         */
        public double attackSpeed = 0.7D;
        public double knockbackResistance = 0.0D;
        public double movementSpeed = 0.07D;
        public double swimSpeed = 0.0D;

        /**
         * Does nothing beyond the field initialisers, so a new Base always starts from the numbers
         * above.
         */
        public Base() {
        }

        /**
         * Returns the field unchecked. Nothing keeps minAura at or below maxAura, so the two must
         * be edited together.
         */
        @Override
        public double getMinAura() {
            return this.minAura;
        }

        public double getMaxAura() {
            return this.maxAura;
        }

        /**
         * By default this and getMaxMagicule return the same bounds as the aura getters. Callers
         * see a difference only once the fields are edited apart.
         */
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
            // getMaxHealth and getMaxSpiritualHealth read separate fields, so the 4:1 default
            // ratio holds only while both are changed together.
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
     * Jumps from Base's minimum of 500 to 75000. The maximum 99750 is 75000 × 1.33, the same
     * factor SecondAscension uses (150000 × 1.33 = 199500).
     */
    public static class FirstAscension extends RaceConfig.Default {
        public double minAura = 75000.0D;
        public double maxAura = 99750.0D;
        public double minMagicule = 75000.0D;
        public double maxMagicule = 99750.0D;
        public double size = 0.0D;
        /**
         * Max health doubles from Base's 20 to 40, and spiritual health follows at 4 × 40 = 160.
         */
        public double maxHealth = 40.0D;
        public double maxSpiritualHealth = 160.0D;
        public double attack = 1.0D;
        public double attackSpeed = 0.75D;
        public double knockbackResistance = 0.0D;
        public double movementSpeed = 0.08D;
        public double swimSpeed = 0.0D;

        public FirstAscension() {
        }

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
     * The minimum aura and magicule double from 75000 to 150000. Max health jumps to 150, with
     * spiritual health at 600.
     */
    public static class SecondAscension extends RaceConfig.Default {
        public double minAura = 150000.0D;
        public double maxAura = 199500.0D;
        public double minMagicule = 150000.0D;
        public double maxMagicule = 199500.0D;
        public double size = 0.0D;
        public double maxHealth = 150.0D;
        public double maxSpiritualHealth = 600.0D;
        public double attack = 1.0D;
        public double attackSpeed = 0.8D;
        public double knockbackResistance = 0.0D;
        public double movementSpeed = 0.09D;
        public double swimSpeed = 0.0D;

        public SecondAscension() {
        }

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
     * Here the range is 300000 to 400000, a factor of 4/3 instead of 1.33. attack rises to 1.5,
     * the first tier above Base's 1.0.
     */
    public static class ThirdAscension extends RaceConfig.Default {
        public double minAura = 300000.0D;
        public double maxAura = 400000.0D;
        public double minMagicule = 300000.0D;
        public double maxMagicule = 400000.0D;
        public double size = 0.0D;
        public double maxHealth = 200.0D;
        public double maxSpiritualHealth = 800.0D;
        public double attack = 1.5D;
        public double attackSpeed = 0.85D;
        public double knockbackResistance = 0.0D;
        public double movementSpeed = 0.1D;
        public double swimSpeed = 0.0D;

        public ThirdAscension() {
        }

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
     * Minimum and maximum are both 600000 for aura and magicule, so the range collapses to one
     * value. 600000 is twice ThirdAscension's minimum of 300000.
     */
    public static class LastAscension extends RaceConfig.Default {
        public double minAura = 600000.0D;
        public double maxAura = 600000.0D;
        public double minMagicule = 600000.0D;
        public double maxMagicule = 600000.0D;
        public double size = 0.0D;
        public double maxHealth = 600.0D;
        public double maxSpiritualHealth = 2400.0D;
        /**
         * attack 2.0, maxHealth 600 and spiritual health 2400 are the highest values in this
         * class.
         */
        public double attack = 2.0D;
        public double attackSpeed = 0.9D;
        public double knockbackResistance = 0.0D;
        /**
         * The last movementSpeed step is +0.02 (0.1 to 0.12), where each earlier step was +0.01.
         */
        public double movementSpeed = 0.12D;
        public double swimSpeed = 0.0D;

        public LastAscension() {
        }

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

        /**
         * Ends the attackSpeed progression at 0.9, which is 0.2 above Base's 0.7.
         */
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
