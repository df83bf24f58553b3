/*
 * Holds tunable stat values for one race along two lines. The main line has five stages, Base
 * through LastAscension, and the corruption line has four, CorruptionAscension through
 * LastCorruption. Each stage is a nested RaceConfig.Default subclass whose getters return its
 * public double fields, so callers read the current field value. The outer class creates and owns
 * one instance of each of the nine stages. Main-line aura, magicule, attack and speeds match
 * AltriaCasterConfig stage for stage while health differs; corruption stages have about 20 percent
 * more aura and higher attack but far lower attack and movement speed.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

public class AltriaConfig extends ManasConfig {
    @Override
    public String getFileName(){
        // The constant name, passed to the ManasConfig base through this override, is distinct
        // from AltriaCasterConfig's.
        return "fate_tensura_addon-altria";
    }

    /**
     * Fields share names with their nested types. Where a simple name could mean either, Java
     * resolves it to the field, so Base.maxHealth here reads this instance.
     */
    public Base Base = new Base();
    public FirstAscension FirstAscension = new FirstAscension();
    public SecondAscension SecondAscension = new SecondAscension();
    public ThirdAscension ThirdAscension = new ThirdAscension();
    public LastAscension LastAscension = new LastAscension();
    /**
     * The four corruption fields sit beside the main-line ones on the same object, and nothing in
     * this class orders them or links them to the ascensions.
     */
    public CorruptionAscension CorruptionAscension = new CorruptionAscension();
    public SecondCorruption SecondCorruption = new SecondCorruption();
    public ThirdCorruption ThirdCorruption = new ThirdCorruption();
    public LastCorruption LastCorruption = new LastCorruption();

    /**
     * Base starts at 40 health and 160 spiritual health, twice AltriaCasterConfig's Base, while
     * aura, magicule, attack and speeds match it.
     */
    public static class Base extends RaceConfig.Default{
        public double minAura = 5000.0;
        public double maxAura = 6000.0;
        @Override
        public double getMinAura() {return minAura;}
        public double getMaxAura() {return maxAura;}

        public double minMagicule = 5000.0;
        public double maxMagicule = 6000.0;
        @Override
        public double getMinMagicule() {return minMagicule;}
        @Override
        public double getMaxMagicule() {return maxMagicule;}

        public double size = 0;
        @Override
        public double getSize() {return size;}

        public double maxHealth = 40.0;
        @Override
        public double getMaxHealth() {return maxHealth;}

        public double maxSpiritualHealth = 160.0;
        @Override
        public double getMaxSpiritualHealth() {return maxSpiritualHealth;}


        /**
         * Along the main line, attack climbs 0.5 per stage from 2 to 4, attackSpeed 0.05 per stage
         * from 0.4 to 0.6, and movementSpeed 0.01 per stage from 0.04 to 0.08.
         */
        public double attack = 2;
        @Override
        public double getAttack() {return attack;}

        public double attackSpeed = 0.4;
        public double getAttackSpeed() {return attackSpeed;}

        /**
         * knockbackResistance, swimSpeed and size are 0 in all nine stages of this class.
         */
        public double knockbackResistance = 0;
        public double getKnockbackResistance() {return knockbackResistance;}

        public double movementSpeed = 0.04;
        @Override
        public double getMovementSpeed() {return movementSpeed;}

        public double swimSpeed = 0;
        public double getSwimSpeed() {return swimSpeed;}


    }

    /**
     * Aura and magicule range from 125000 to 166250, a ratio of 1.33, and the minimum doubles at
     * each later main-line stage up to 1000000.
     */
    public static class FirstAscension extends RaceConfig.Default{
        public double minAura = 125000.0;
        public double maxAura = 166250.0;
        @Override
        public double getMinAura() {return minAura;}
        public double getMaxAura() {return maxAura;}

        public double minMagicule = 125000.0;
        public double maxMagicule = 166250.0;
        @Override
        public double getMinMagicule() {return minMagicule;}
        @Override
        public double getMaxMagicule() {return maxMagicule;}

        public double size = 0;
        @Override
        public double getSize() {return size;}

        /**
         * Only this stage breaks the four-to-one ratio of spiritual health to health that the
         * other eight stages keep: 320 against 200 is 1.6 to one.
         */
        public double maxHealth = 200;
        @Override
        public double getMaxHealth() {return maxHealth;}

        public double maxSpiritualHealth = 320;
        @Override
        public double getMaxSpiritualHealth() {return maxSpiritualHealth;}


        public double attack = 2.5;
        @Override
        public double getAttack() {return attack;}

        public double attackSpeed = 0.45;
        public double getAttackSpeed() {return attackSpeed;}

        public double knockbackResistance = 0;
        public double getKnockbackResistance() {return knockbackResistance;}

        public double movementSpeed = 0.05;
        @Override
        public double getMovementSpeed() {return movementSpeed;}

        public double swimSpeed = 0;
        public double getSwimSpeed() {return swimSpeed;}


    }

    /**
     * Doubles FirstAscension's aura and magicule range to 250000 to 332500.
     */
    public static class SecondAscension extends RaceConfig.Default{
        public double minAura = 250000.0;
        public double maxAura = 332500.0;
        @Override
        public double getMinAura() {return minAura;}
        public double getMaxAura() {return maxAura;}

        public double minMagicule = 250000.0;
        public double maxMagicule = 332500.0;
        @Override
        public double getMinMagicule() {return minMagicule;}
        @Override
        public double getMaxMagicule() {return maxMagicule;}

        public double size = 0;
        @Override
        public double getSize() {return size;}

        /**
         * 350 health with 1400 spiritual health is back to four to one.
         */
        public double maxHealth = 350;
        @Override
        public double getMaxHealth() {return maxHealth;}

        public double maxSpiritualHealth = 1400;
        @Override
        public double getMaxSpiritualHealth() {return maxSpiritualHealth;}


        public double attack = 3;
        @Override
        public double getAttack() {return attack;}

        public double attackSpeed = 0.5;
        public double getAttackSpeed() {return attackSpeed;}

        public double knockbackResistance = 0;
        public double getKnockbackResistance() {return knockbackResistance;}

        public double movementSpeed = 0.06;
        @Override
        public double getMovementSpeed() {return movementSpeed;}

        public double swimSpeed = 0;
        public double getSwimSpeed() {return swimSpeed;}


    }

    /**
     * 666666 is 500000 × 4/3 with the fraction dropped, a shade above the 1.33 ratio of the two
     * stages before it.
     */
    public static class ThirdAscension extends RaceConfig.Default{
        public double minAura = 500000.0;
        public double maxAura = 666666.0;
        @Override
        public double getMinAura() {return minAura;}
        public double getMaxAura() {return maxAura;}

        public double minMagicule = 500000.0;
        public double maxMagicule = 666666.0;
        @Override
        public double getMinMagicule() {return minMagicule;}
        @Override
        public double getMaxMagicule() {return maxMagicule;}

        public double size = 0;
        @Override
        public double getSize() {return size;}

        /**
         * 600 and 2400 equal AltriaCasterConfig's LastAscension values, and this class's own
         * LastAscension goes further, to 1000 and 4000.
         */
        public double maxHealth = 600;
        @Override
        public double getMaxHealth() {return maxHealth;}

        public double maxSpiritualHealth = 2400;
        @Override
        public double getMaxSpiritualHealth() {return maxSpiritualHealth;}


        public double attack = 3.5;
        @Override
        public double getAttack() {return attack;}

        public double attackSpeed = 0.55;
        public double getAttackSpeed() {return attackSpeed;}

        public double knockbackResistance = 0;
        public double getKnockbackResistance() {return knockbackResistance;}

        public double movementSpeed = 0.07;
        @Override
        public double getMovementSpeed() {return movementSpeed;}

        public double swimSpeed = 0;
        public double getSwimSpeed() {return swimSpeed;}


    }


    /**
     * The final main-line stage pins aura and magicule to 1000000 with min equal to max, so no
     * spread remains.
     */
    public static class LastAscension extends RaceConfig.Default{
        public double minAura = 1000000.0;
        public double maxAura = 1000000.0;
        @Override
        public double getMinAura() {return minAura;}
        public double getMaxAura() {return maxAura;}

        public double minMagicule = 1000000.0;
        public double maxMagicule = 1000000.0;
        @Override
        public double getMinMagicule() {return minMagicule;}
        @Override
        public double getMaxMagicule() {return maxMagicule;}

        public double size = 0;
        @Override
        public double getSize() {return size;}

        /**
         * 1000 health and 4000 spiritual health are the highest health values across both configs.
         */
        public double maxHealth = 1000;
        @Override
        public double getMaxHealth() {return maxHealth;}

        public double maxSpiritualHealth = 4000;
        @Override
        public double getMaxSpiritualHealth() {return maxSpiritualHealth;}


        public double attack = 4;
        @Override
        public double getAttack() {return attack;}

        public double attackSpeed = 0.6;
        public double getAttackSpeed() {return attackSpeed;}

        public double knockbackResistance = 0;
        public double getKnockbackResistance() {return knockbackResistance;}

        public double movementSpeed = 0.08;
        @Override
        public double getMovementSpeed() {return movementSpeed;}

        public double swimSpeed = 0;
        public double getSwimSpeed() {return swimSpeed;}


    }


    /**
     * Aura and magicule start at 150000, which is FirstAscension's 125000 × 1.2, and the max keeps
     * the 1.33 ratio: 150000 × 1.33 = 199500. Health 40 and spiritual health 160 repeat Base
     * rather than FirstAscension.
     */
    public static class CorruptionAscension extends RaceConfig.Default{
        public double minAura = 150000.0;
        public double maxAura = 199500.0;
        @Override
        public double getMinAura() {return minAura;}
        public double getMaxAura() {return maxAura;}

        public double minMagicule = 150000.0;
        public double maxMagicule = 199500.0;
        @Override
        public double getMinMagicule() {return minMagicule;}
        @Override
        public double getMaxMagicule() {return maxMagicule;}

        public double size = 0;
        @Override
        public double getSize() {return size;}

        public double maxHealth = 40.0;
        @Override
        public double getMaxHealth() {return maxHealth;}

        public double maxSpiritualHealth = 160.0;
        @Override
        public double getMaxSpiritualHealth() {return maxSpiritualHealth;}


        /**
         * attack starts a full point above FirstAscension's 2.5 and climbs 0.5 per corruption
         * stage to 5, the highest attack in this class.
         */
        public double attack = 3.5;
        @Override
        public double getAttack() {return attack;}

        /**
         * attackSpeed starts at 0.05, a ninth of FirstAscension's 0.45, and rises 0.05 per
         * corruption stage to 0.20.
         */
        public double attackSpeed = 0.05;
        public double getAttackSpeed() {return attackSpeed;}

        public double knockbackResistance = 0;
        public double getKnockbackResistance() {return knockbackResistance;}

        /**
         * movementSpeed starts at 0.01 and rises 0.01 per corruption stage, reaching Base's 0.04
         * only at LastCorruption.
         */
        public double movementSpeed = 0.01;
        @Override
        public double getMovementSpeed() {return movementSpeed;}
        public double swimSpeed = 0;
        public double getSwimSpeed() {return swimSpeed;}


    }

    /**
     * Each corruption minimum is 1.2 times the matching ascension's: 250000 × 1.2 = 300000 here,
     * and the max is 300000 × 1.33 = 399000.
     */
    public static class SecondCorruption extends RaceConfig.Default{
        public double minAura = 300000.0;
        public double maxAura = 399000.0;
        @Override
        public double getMinAura() {return minAura;}
        public double getMaxAura() {return maxAura;}

        public double minMagicule = 300000.0;
        public double maxMagicule = 399000.0;
        @Override
        public double getMinMagicule() {return minMagicule;}
        @Override
        public double getMaxMagicule() {return maxMagicule;}

        public double size = 0;
        @Override
        public double getSize() {return size;}

        public double maxHealth = 150;
        @Override
        public double getMaxHealth() {return maxHealth;}

        public double maxSpiritualHealth = 600.0;
        @Override
        public double getMaxSpiritualHealth() {return maxSpiritualHealth;}


        public double attack = 4;
        @Override
        public double getAttack() {return attack;}

        public double attackSpeed = 0.10;
        public double getAttackSpeed() {return attackSpeed;}

        public double knockbackResistance = 0;
        public double getKnockbackResistance() {return knockbackResistance;}

        public double movementSpeed = 0.02;
        @Override
        public double getMovementSpeed() {return movementSpeed;}

        public double swimSpeed = 0;
        public double getSwimSpeed() {return swimSpeed;}


    }

    /**
     * 600000 is 500000 × 1.2, and 600000 × 4/3 gives exactly 800000, so unlike ThirdAscension this
     * max needs no truncation.
     */
    public static class ThirdCorruption extends RaceConfig.Default{
        public double minAura = 600000.0;
        public double maxAura = 800000.0;
        @Override
        public double getMinAura() {return minAura;}
        public double getMaxAura() {return maxAura;}

        public double minMagicule = 600000.0;
        public double maxMagicule = 800000.0;
        @Override
        public double getMinMagicule() {return minMagicule;}
        @Override
        public double getMaxMagicule() {return maxMagicule;}

        public double size = 0;
        @Override
        public double getSize() {return size;}

        public double maxHealth = 200;
        @Override
        public double getMaxHealth() {return maxHealth;}

        public double maxSpiritualHealth = 800.0;
        @Override
        public double getMaxSpiritualHealth() {return maxSpiritualHealth;}


        public double attack = 4.5;
        @Override
        public double getAttack() {return attack;}

        public double attackSpeed = 0.15;
        public double getAttackSpeed() {return attackSpeed;}

        public double knockbackResistance = 0;
        public double getKnockbackResistance() {return knockbackResistance;}

        public double movementSpeed = 0.03;
        @Override
        public double getMovementSpeed() {return movementSpeed;}

        public double swimSpeed = 0;
        public double getSwimSpeed() {return swimSpeed;}


    }
    /**
     * The final corruption stage fixes aura and magicule at 1200000, 1.2 times LastAscension's
     * 1000000, with min equal to max.
     */
    public static class LastCorruption extends RaceConfig.Default{
        public double minAura = 1200000.0;
        public double maxAura = 1200000.0;
        @Override
        public double getMinAura() {return minAura;}
        public double getMaxAura() {return maxAura;}

        public double minMagicule = 1200000.0;
        public double maxMagicule = 1200000.0;
        @Override
        public double getMinMagicule() {return minMagicule;}
        @Override
        public double getMaxMagicule() {return maxMagicule;}

        public double size = 0;
        @Override
        public double getSize() {return size;}

        /**
         * Health 600 and spiritual health 2400 stay below LastAscension's 1000 and 4000, so next
         * to LastAscension this stage has less health but more aura and attack.
         */
        public double maxHealth = 600;
        @Override
        public double getMaxHealth() {return maxHealth;}

        public double maxSpiritualHealth = 2400;
        @Override
        public double getMaxSpiritualHealth() {return maxSpiritualHealth;}


        public double attack = 5;
        @Override
        public double getAttack() {return attack;}

        public double attackSpeed = 0.20;
        public double getAttackSpeed() {return attackSpeed;}

        public double knockbackResistance = 0;
        public double getKnockbackResistance() {return knockbackResistance;}

        /**
         * 0.04 equals Base's value and is half of LastAscension's 0.08.
         */
        public double movementSpeed = 0.04;
        @Override
        public double getMovementSpeed() {return movementSpeed;}

        public double swimSpeed = 0;
        public double getSwimSpeed() {return swimSpeed;}


    }


}
