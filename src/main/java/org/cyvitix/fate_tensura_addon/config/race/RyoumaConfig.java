/*
 * Holds the tunable stats for one race at five stages, from Base through LastAscension, each as a
 * nested RaceConfig.Default subclass. Each stage keeps its defaults in public double fields, and
 * each getter simply returns its field, so a changed field value is what a caller of that getter
 * sees. The outer class keeps one instance of every stage, created when the config is constructed,
 * and getFileName supplies the name for this config. Across the stages the minimum aura and
 * magicule double after the first ascension, and maximum spiritual health is always four times
 * maximum health.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

/**
 * Extends ManasConfig so the five stage objects below are grouped under a single named config.
 */
public class RyoumaConfig extends ManasConfig {
    /**
     * Each field shares its name with its nested class; Java tells them apart by context, so a
     * reference like Base.minAura reads the field, not a static member.
     */
    public Base Base = new Base();
    public FirstAscension FirstAscension = new FirstAscension();
    public SecondAscension SecondAscension = new SecondAscension();
    public ThirdAscension ThirdAscension = new ThirdAscension();
    public LastAscension LastAscension = new LastAscension();

    @Override
    public String getFileName(){
        // Fixed string with no extension; renaming it separates the config from any values already
        // stored under the old name.
        return "fate_tensura_addon-ryouma";
    }

    /**
     * Starting stage, with the smallest values of every stage; its aura and magicule range 50 to
     * 70 is a 1.4 ratio, wider than the 1.33 ratio of the ascensions.
     */
    public static class Base extends RaceConfig.Default {
        /**
         * The aura and magicule bounds are kept equal stage by stage, so a change to one pair
         * usually needs the matching change to the other.
         */
        public double minAura = 50.0;
        public double maxAura = 70.0;
        public double minMagicule = 50.0;
        public double maxMagicule = 70.0;
        public double size = 0.0;
        public double maxHealth = 30.0;
        /**
         * Four times maxHealth (30 × 4 = 120), the same ratio each later stage keeps: 400, 1000,
         * 1600, 3200.
         */
        public double maxSpiritualHealth = 120.0;
        /**
         * Attack rises by 0.5 per stage (1.0, 1.5, 2.0, 2.5, 3.0), attack speed by 0.05 (0.40 to
         * 0.60) and movement speed by 0.01 (0.04 to 0.08).
         */
        public double attack = 1.0;
        public double attackSpeed	= 0.40;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.04;
        /**
         * Size, knockback resistance and swim speed are 0 in all five stages, so these getters add
         * nothing unless a value is changed here.
         */
        public double swimSpeed = 0;

        @Override
        public double getMinAura() {
            return this.minAura;
        }
        public double getMaxAura() {
            return this.maxAura;
        }
        @Override
        public double getMinMagicule() { return this.minMagicule; }
        public double getMaxMagicule() { return this.maxMagicule; }
        @Override
        public double getSize() {
            return this.size;
        }
        @Override
        public double getMaxHealth() {
            return this.maxHealth;
        }
        public double getMaxSpiritualHealth() {return this.maxSpiritualHealth;}
        @Override
        public double getAttack() {return this.attack;}
        public double getAttackSpeed() {
            return this.attackSpeed;
        }

        public double getKnockbackResistance() {
            return this.knockbackResistance;
        }
        public double getMovementSpeed() {
            return this.movementSpeed;
        }
        public double getSwimSpeed() {
            return this.swimSpeed;
        }
    }

    /**
     * First ascension jumps the aura and magicule floor from 50 to 50000, a factor of 1000 over
     * Base.
     */
    public static class FirstAscension extends RaceConfig.Default {
        public double minAura = 50000.0;
        /**
         * Max is 1.33 times min: 50000 × 1.33 = 66500, the same ratio the second stage uses.
         */
        public double maxAura = 66500.0;
        public double minMagicule = 50000.0;
        public double maxMagicule = 66500.0;
        public double size = 0.0;
        public double maxHealth = 100.0;
        public double maxSpiritualHealth = 400.0;
        public double attack = 1.5;
        public double attackSpeed	= 0.45;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.05;
        public double swimSpeed = 0;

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
        public double getMaxSpiritualHealth() {return this.maxSpiritualHealth;}

        @Override
        public double getAttack() { return this.attack; }
        public double getAttackSpeed() {
            return this.attackSpeed;
        }

        public double getKnockbackResistance() {
            return this.knockbackResistance;
        }
        public double getMovementSpeed() {
            return this.movementSpeed;
        }
        public double getSwimSpeed() {
            return this.swimSpeed;
        }
    }

    /**
     * Second ascension doubles the first stage's floor to 100000 and raises maxHealth from 100 to
     * 250.
     */
    public static class SecondAscension extends RaceConfig.Default {
        public double minAura = 100000.0;
        /**
         * 100000 × 1.33 = 133000, keeping the first stage's ratio.
         */
        public double maxAura = 133000.0;
        public double minMagicule = 100000.0;
        public double maxMagicule = 133000.0;
        public double size = 0.0;
        public double maxHealth = 250;
        public double maxSpiritualHealth = 1000;
        public double attack = 2.0;
        public double attackSpeed	= 0.50;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.06;
        public double swimSpeed = 0;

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
        public double getMaxSpiritualHealth() {return this.maxSpiritualHealth;}

        @Override
        public double getAttack() { return this.attack; }
        public double getAttackSpeed() {
            return this.attackSpeed;
        }

        public double getKnockbackResistance() {
            return this.knockbackResistance;
        }
        public double getMovementSpeed() {
            return this.movementSpeed;
        }
        public double getSwimSpeed() {
            return this.swimSpeed;
        }
    }

    /**
     * Third ascension doubles the floor again to 200000.
     */
    public static class ThirdAscension extends RaceConfig.Default {
        public double minAura = 200000.0;
        /**
         * Uses 266666 rather than 1.33 × 200000 = 266000, so this range is about 1.3333 times its
         * minimum and slightly wider than in the earlier stages.
         */
        public double maxAura = 266666.0;
        public double minMagicule = 200000.0;
        public double maxMagicule = 266666.0;
        public double size = 0.0;
        public double maxHealth = 400.0;
        public double maxSpiritualHealth = 1600.0;
        public double attack = 2.5;
        public double attackSpeed	= 0.55;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.07;
        public double swimSpeed = 0;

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
        public double getMaxSpiritualHealth() {return this.maxSpiritualHealth;}

        @Override
        public double getAttack() { return this.attack; }
        public double getAttackSpeed() {
            return this.attackSpeed;
        }

        public double getKnockbackResistance() {
            return this.knockbackResistance;
        }
        public double getMovementSpeed() {
            return this.movementSpeed;
        }
        public double getSwimSpeed() {
            return this.swimSpeed;
        }
    }

    /**
     * Final stage with the largest values; the floor doubles once more to 400000.
     */
    public static class LastAscension extends RaceConfig.Default {
        /**
         * Min and max are both 400000 for aura and magicule, so this stage gives a single fixed
         * value instead of a range.
         */
        public double minAura = 400000.0;
        public double maxAura = 400000.0;
        public double minMagicule = 400000.0;
        public double maxMagicule = 400000.0;
        public double size = 0.0;
        /**
         * Doubles the third stage's 400, and spiritual health follows at 3200.
         */
        public double maxHealth = 800.0;
        public double maxSpiritualHealth = 3200.0;
        public double attack = 3.0;
        public double attackSpeed	= 0.60;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.08;
        public double swimSpeed = 0;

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
        public double getMaxSpiritualHealth() {return this.maxSpiritualHealth;}

        @Override
        public double getAttack() { return this.attack; }
        public double getAttackSpeed() {
            return this.attackSpeed;
        }

        public double getKnockbackResistance() {
            return this.knockbackResistance;
        }
        public double getMovementSpeed() {
            // 0.08 ends the step of 0.01 per stage begun at 0.04 in Base.
            return this.movementSpeed;
        }
        public double getSwimSpeed() {
            return this.swimSpeed;
        }
    }

}
