/*
 * Holds the stat tables for one race in thirteen forms: a Base form plus four tiers each of Saber,
 * Caster and Beast. Each form is a RaceConfig.Default subclass whose getters return its own public
 * double fields. NeroConfig creates one instance of every form when it is constructed, so a caller
 * reaches a form's numbers through the matching field and then its getters. No method computes
 * anything: each getter returns its field as it stands at call time, so any change to a field
 * shows on the next read. Within each line, the aura and magicule minimums double from First to
 * Last.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

public class NeroConfig extends ManasConfig {
    /**
     * Each field has the same simple name as its nested type. Java keeps types and variables
     * apart, so new Base() still names the class. In an expression such as Base.minAura inside
     * NeroConfig, the field is chosen over the type, so the read goes to this instance's object;
     * the nested classes have no static members to reach instead.
     */
    public Base Base = new Base();
    /**
     * The Saber fields run First to Last; with Caster and Beast they form three parallel lines of
     * four tiers, each tier a separate object with its own copy of every stat.
     */
    public SaberFirst SaberFirst = new SaberFirst();
    public SaberSecond SaberSecond = new SaberSecond();
    public SaberThird SaberThird = new SaberThird();
    public SaberLast SaberLast = new SaberLast();
    public CasterFirst CasterFirst = new CasterFirst();
    public CasterSecond CasterSecond = new CasterSecond();
    public CasterThird CasterThird = new CasterThird();
    public CasterLast CasterLast = new CasterLast();
    public BeastFirst BeastFirst = new BeastFirst();
    public BeastSecond BeastSecond = new BeastSecond();
    public BeastThird BeastThird = new BeastThird();
    /**
     * Every field is initialized inline, so all thirteen tier objects exist once construction
     * finishes. They stay non-null unless some code reassigns these public, non-final fields.
     */
    public BeastLast BeastLast = new BeastLast();

    /**
     * Returns a constant, so every NeroConfig instance reports the same name whatever its field
     * values are.
     */
    public String getFileName() {
        return "fate_tensura_addon-nero";
    }

    /**
     * The starting form, with the smallest numbers in the file: aura and magicule 2000 to 3000,
     * and maxHealth 30.
     */
    public static class Base extends RaceConfig.Default {
        /**
         * minAura and maxAura bound a range. Nothing here checks that min is at most max, so an
         * edit that inverts them passes through the getters unchanged.
         */
        public double minAura = 2000;
        public double maxAura = 3000;
        /**
         * Aura and magicule use identical numbers in every form of this file, so the magicule pair
         * always mirrors the aura pair.
         */
        public double minMagicule = 2000;
        public double maxMagicule = 3000;
        /**
         * size, knockbackResistance and swimSpeed are 0 in every form of this file, so only the
         * other stats tell the tiers apart.
         */
        public double size = 0;
        public double maxHealth = 30;
        /**
         * maxSpiritualHealth is four times maxHealth here (30 × 4 = 120), a ratio most tiers below
         * repeat.
         */
        public double maxSpiritualHealth = 120;
        public double attack = 2;
        /**
         * attackSpeed 0.6 and movementSpeed 0.06 are the floor of a step pattern. Each later tier
         * adds 0.05 and 0.01 respectively, so every line reads 0.65/0.07, 0.7/0.08, 0.75/0.09 and
         * then 0.8/0.1 at Last.
         */
        public double attackSpeed = 0.6;
        public double knockbackResistance = 0;
        public double movementSpeed = 0.06;
        public double swimSpeed = 0.0;

        @Override
        public double getMinAura() {
            return minAura;
        }
        /**
         * Returns the field directly, so the value is read fresh on every call.
         */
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
     * First Saber tier. The aura and magicule range is 100000 to 133000, that is max = min × 1.33,
     * the same factor the First and Second tiers of all three lines use.
     */
    public static class SaberFirst extends RaceConfig.Default {
        public double minAura = 100000;
        public double maxAura = 133000;
        public double minMagicule = 100000;
        public double maxMagicule = 133000;
        public double size = 0;
        /**
         * maxHealth 100 and maxSpiritualHealth 400 keep the 1:4 ratio.
         */
        public double maxHealth = 100;
        public double maxSpiritualHealth = 400;
        /**
         * Saber and Beast share the attack curve 2.5, 3, 3.5, 4 from First to Last; Caster runs
         * lower at 1, 1, 1.5, 2.
         */
        public double attack = 2.5;
        public double attackSpeed = 0.65;
        public double knockbackResistance = 0;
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
     * Doubles the First tier's aura and magicule bounds: 100000 × 2 = 200000 and 133000 × 2 =
     * 266000.
     */
    public static class SaberSecond extends RaceConfig.Default {
        public double minAura = 200000;
        public double maxAura = 266000;
        public double minMagicule = 200000;
        public double maxMagicule = 266000;
        public double size = 0;
        /**
         * maxHealth rises from 100 to 250 and spiritual health from 400 to 1000, again 4 × 250.
         */
        public double maxHealth = 250;
        public double maxSpiritualHealth = 1000;
        public double attack = 3;
        public double attackSpeed = 0.7;
        public double knockbackResistance = 0;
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
     * The Third tiers use a factor of 4/3 instead of 1.33. Here 400000 × 4/3 = 533333.33, stored
     * as 533333, which is 1333 above the 532000 that 400000 × 1.33 would give.
     */
    public static class SaberThird extends RaceConfig.Default {
        public double minAura = 400000;
        public double maxAura = 533333;
        public double minMagicule = 400000;
        public double maxMagicule = 533333;
        public double size = 0;
        /**
         * maxHealth 400 with spiritual 1600 (4 × 400).
         */
        public double maxHealth = 400;
        public double maxSpiritualHealth = 1600;
        public double attack = 3.5;
        public double attackSpeed = 0.75;
        public double knockbackResistance = 0;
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
     * Final Saber tier. min and max are both 800000, so each range holds the single value 800000.
     */
    public static class SaberLast extends RaceConfig.Default {
        public double minAura = 800000;
        public double maxAura = 800000;
        public double minMagicule = 800000;
        public double maxMagicule = 800000;
        public double size = 0;
        /**
         * maxHealth 800 and spiritual 3200 are the highest Saber values; Saber health grows 100,
         * 250, 400, 800 across the tiers.
         */
        public double maxHealth = 800;
        public double maxSpiritualHealth = 3200;
        public double attack = 4;
        public double attackSpeed = 0.8;
        public double knockbackResistance = 0;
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
     * Caster tiers match Saber tier for tier in aura, magicule, attackSpeed and movementSpeed, and
     * differ only in health and attack.
     */
    public static class CasterFirst extends RaceConfig.Default {
        public double minAura = 100000;
        public double maxAura = 133000;
        public double minMagicule = 100000;
        public double maxMagicule = 133000;
        public double size = 0;
        /**
         * maxHealth 40 against Saber's 100 at the same tier; spiritual 160 keeps the 1:4 ratio.
         */
        public double maxHealth = 40;
        public double maxSpiritualHealth = 160;
        /**
         * attack is 1 here and in CasterSecond, so the Caster attack does not change between these
         * two tiers.
         */
        public double attack = 1;
        public double attackSpeed = 0.65;
        public double knockbackResistance = 0;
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
     * Same aura and magicule bounds as SaberSecond, 200000 to 266000.
     */
    public static class CasterSecond extends RaceConfig.Default {
        public double minAura = 200000;
        public double maxAura = 266000;
        public double minMagicule = 200000;
        public double maxMagicule = 266000;
        public double size = 0;
        /**
         * maxHealth 150 with spiritual 600 (4 × 150).
         */
        public double maxHealth = 150;
        public double maxSpiritualHealth = 600;
        public double attack = 1;
        public double attackSpeed = 0.7;
        public double knockbackResistance = 0;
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
     * Bounds run 400000 to 533333, as in SaberThird; maxHealth 200 is half of SaberThird's 400.
     */
    public static class CasterThird extends RaceConfig.Default {
        public double minAura = 400000;
        public double maxAura = 533333;
        public double minMagicule = 400000;
        public double maxMagicule = 533333;
        public double size = 0;
        public double maxHealth = 200;
        public double maxSpiritualHealth = 800;
        /**
         * attack rises from 1 to 1.5, the first Caster step.
         */
        public double attack = 1.5;
        public double attackSpeed = 0.75;
        public double knockbackResistance = 0;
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
     * min equals max at 800000, as in SaberLast.
     */
    public static class CasterLast extends RaceConfig.Default {
        public double minAura = 800000;
        public double maxAura = 800000;
        public double minMagicule = 800000;
        public double maxMagicule = 800000;
        public double size = 0;
        /**
         * maxHealth triples from 200 to 600 here, and spiritual 2400 is 4 × 600.
         */
        public double maxHealth = 600;
        public double maxSpiritualHealth = 2400;
        public double attack = 2;
        public double attackSpeed = 0.8;
        public double knockbackResistance = 0;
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
     * Beast bounds are 1.25 times the matching Saber bounds: 100000 × 1.25 = 125000 and 133000 ×
     * 1.25 = 166250.
     */
    public static class BeastFirst extends RaceConfig.Default {
        public double minAura = 125000;
        public double maxAura = 166250;
        public double minMagicule = 125000;
        public double maxMagicule = 166250;
        public double size = 0;
        /**
         * Here maxSpiritualHealth 320 is 1.6 × maxHealth 200; from BeastSecond onward the pair
         * returns to 4 ×.
         */
        public double maxHealth = 200;
        public double maxSpiritualHealth = 320;
        public double attack = 2.5;
        public double attackSpeed = 0.65;
        public double knockbackResistance = 0;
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
     * Bounds run 250000 to 332500, each exactly 1.25 × SaberSecond's 200000 and 266000.
     */
    public static class BeastSecond extends RaceConfig.Default {
        public double minAura = 250000;
        public double maxAura = 332500;
        public double minMagicule = 250000;
        public double maxMagicule = 332500;
        public double size = 0;
        /**
         * maxHealth 350 with spiritual 1400 (4 × 350).
         */
        public double maxHealth = 350;
        public double maxSpiritualHealth = 1400;
        public double attack = 3;
        public double attackSpeed = 0.7;
        public double knockbackResistance = 0;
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
     * 500000 × 4/3 = 666666.67, stored as 666666, following the rounded-down 4/3 factor of the
     * other Third tiers. It also equals 533333 × 1.25 = 666666.25 rounded down.
     */
    public static class BeastThird extends RaceConfig.Default {
        public double minAura = 500000;
        public double maxAura = 666666;
        public double minMagicule = 500000;
        public double maxMagicule = 666666;
        public double size = 0;
        /**
         * maxHealth 600 and spiritual 2400, the same values as CasterLast.
         */
        public double maxHealth = 600;
        public double maxSpiritualHealth = 2400;
        public double attack = 3.5;
        public double attackSpeed = 0.75;
        public double knockbackResistance = 0;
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
     * Top tier of the file: aura and magicule are fixed at 1000000, which is 1.25 × SaberLast's
     * 800000, with min equal to max.
     */
    public static class BeastLast extends RaceConfig.Default {
        public double minAura = 1000000;
        public double maxAura = 1000000;
        public double minMagicule = 1000000;
        public double maxMagicule = 1000000;
        public double size = 0;
        /**
         * maxHealth 1000 and spiritual 4000 are the largest values in the file.
         */
        public double maxHealth = 1000;
        public double maxSpiritualHealth = 4000;
        public double attack = 4;
        public double attackSpeed = 0.8;
        public double knockbackResistance = 0;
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
        /**
         * Returns swimSpeed in the same way as every other getter; the value is 0.0 in every form.
         */
        public double getSwimSpeed() { return swimSpeed; }
    }
}
