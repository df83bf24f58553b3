/*
 * Holds tunable stat values for one race across five stages, under a config whose name comes from
 * getFileName. Each stage is a nested RaceConfig.Default subclass with public double fields. Each
 * getter returns its field, so callers see whatever value the field holds at the moment of the
 * call. The outer class owns one instance of each stage, created along with the config object. The
 * stages run Base, FirstAscension, SecondAscension, ThirdAscension, LastAscension, and aura,
 * magicule, health, attack, attack speed and movement speed grow at each step.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

public class AltriaCasterConfig extends ManasConfig {
    @Override
    public String getFileName(){
        // The name is a constant and differs from the one in AltriaConfig, which keeps the two
        // configs apart by name.
        return "fate_tensura_addon-altria_caster";
    }

    /**
     * Each field shares its name with its nested type. Java keeps variables and types in separate
     * namespaces, and where a simple name in an expression could mean either, the field wins, so
     * Base.minAura inside this class reads this instance's field.
     */
    public Base Base = new Base();
    public FirstAscension FirstAscension = new FirstAscension();
    public SecondAscension SecondAscension = new SecondAscension();
    public ThirdAscension ThirdAscension = new ThirdAscension();
    public LastAscension LastAscension = new LastAscension();

    /**
     * Starting stage: aura and magicule both range from 5000 to 6000, a ratio of 1.2.
     * maxSpiritualHealth is four times maxHealth (20 × 4 = 80), a ratio every stage in this class
     * keeps.
     */
    public static class Base extends RaceConfig.Default{
        /**
         * The fields are public and not final, so any code holding the stage object can change
         * them and the getters return the new value. The shown defaults keep min at or below max
         * in every stage.
         */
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

        public double maxHealth = 20.0;
        @Override
        public double getMaxHealth() {return maxHealth;}

        public double maxSpiritualHealth = 80.0;
        @Override
        public double getMaxSpiritualHealth() {return maxSpiritualHealth;}


        /**
         * From stage to stage, attack rises by 0.5 (2, 2.5, 3, 3.5, 4), attackSpeed by 0.05 (0.4
         * to 0.6) and movementSpeed by 0.01 (0.04 to 0.08).
         */
        public double attack = 2;
        @Override
        public double getAttack() {return attack;}

        public double attackSpeed = 0.4;
        public double getAttackSpeed() {return attackSpeed;}

        /**
         * knockbackResistance, swimSpeed and size stay 0 in all five stages.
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
     * Minimum aura and magicule double at each ascension, from 125000 to 250000 to 500000 to
     * 1000000. The maximum sits about a third higher: 125000 × 1.33 = 166250.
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
         * Health goes from 20 in Base to 40 here, then 150, 200 and 600, and spiritual health
         * follows at four times each value.
         */
        public double maxHealth = 40;
        @Override
        public double getMaxHealth() {return maxHealth;}

        public double maxSpiritualHealth = 160.0;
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
     * Same shape as FirstAscension with the aura and magicule range doubled: 250000 to 332500 is
     * exactly twice 125000 to 166250.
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

        public double maxHealth = 150;
        @Override
        public double getMaxHealth() {return maxHealth;}

        public double maxSpiritualHealth = 600.0;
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
     * 666666 is 500000 × 4/3 with the fraction dropped, slightly above the exact 1.33 ratio of the
     * two stages before it.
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

        public double maxHealth = 200;
        @Override
        public double getMaxHealth() {return maxHealth;}

        public double maxSpiritualHealth = 800.0;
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
     * Final stage: min and max are both 1000000 for aura and magicule, so the range has zero width
     * and any value taken between them is that one number.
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
         * 600 health with 2400 spiritual health is three times ThirdAscension's 200 and 800.
         */
        public double maxHealth = 600;
        @Override
        public double getMaxHealth() {return maxHealth;}

        public double maxSpiritualHealth = 2400.0;
        @Override
        public double getMaxSpiritualHealth() {return maxSpiritualHealth;}


        public double attack = 4;
        @Override
        public double getAttack() {return attack;}

        public double attackSpeed = 0.6;
        public double getAttackSpeed() {return attackSpeed;}

        public double knockbackResistance = 0;
        public double getKnockbackResistance() {return knockbackResistance;}

        /**
         * 0.08 is twice Base's 0.04, the end of the climb of 0.01 per stage.
         */
        public double movementSpeed = 0.08;
        @Override
        public double getMovementSpeed() {return movementSpeed;}

        public double swimSpeed = 0;
        public double getSwimSpeed() {return swimSpeed;}


    }


}
