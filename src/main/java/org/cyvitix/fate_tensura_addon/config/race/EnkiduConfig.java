/*
 * Holds the default stat tables for one race across five stages, Base through LastAscension. Each
 * stage is a static nested subclass of RaceConfig.Default with its own public fields and one
 * getter per field that returns the field unchanged. The outer class keeps one instance of each
 * stage in a public field and names itself through getFileName. No stage reads another and no
 * method computes anything. Each number shown is therefore the value its getter reports, unless
 * something writes the public field first.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

public class EnkiduConfig extends ManasConfig {
    /**
     * Each field name repeats its type name. Inside this class, a simple name such as Base used in
     * an expression resolves to the field, not the nested class, because Java prefers the variable
     * when both fit.
     */
    public Base Base = new Base();
    public FirstAscension FirstAscension = new FirstAscension();
    public SecondAscension SecondAscension = new SecondAscension();
    public ThirdAscension ThirdAscension = new ThirdAscension();
    public LastAscension LastAscension = new LastAscension();

    /**
     * Returns a constant. GawainConfig in the same package returns fate_tensura_addon-gawain, so
     * the two configs shown report distinct names.
     */
    public String getFileName() {
        return "fate_tensura_addon-enkidu";
    }

    /**
     * Lowest stage. Its aura and magicule ranges are both 5000 to 6000, so each maximum is 1.2
     * times its minimum.
     */
    public static class Base extends RaceConfig.Default {
        public double minAura = 5000.0;
        public double maxAura = 6000.0;
        public double minMagicule = 5000.0;
        public double maxMagicule = 6000.0;

        /**
         * size, knockbackResistance and swimSpeed stay 0.00 at every stage of this race.
         */
        public double size = 0.00;

        /**
         * Spiritual health is four times max health here, 10 to 40, and the same 4:1 ratio holds
         * at each later stage: 20/80, 50/200, 100/400 and 400/1600.
         */
        public double maxHealth = 10.0;
        public double maxSpiritualHealth = 40.0;

        public double attack = 1.0;
        /**
         * attack stays 1.0 at every stage while attackSpeed rises from -0.5 here through -0.4,
         * -0.3 and -0.1 to 0.0 at LastAscension. Negative values are returned as they are, because
         * no getter clamps them.
         */
        public double attackSpeed = -0.5;
        public double knockbackResistance = 0.00;
        /**
         * Movement speed climbs by 0.01 per stage, from -0.02 here to 0.02 at LastAscension,
         * passing 0.0 at SecondAscension.
         */
        public double movementSpeed = -0.02;
        public double swimSpeed = 0.00;

        /**
         * Each getter in every stage class returns its same-named field directly, with no fallback
         * or bound check. Changing a default therefore means editing the field initializer.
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

    /**
     * From here on, the aura and magicule minimums double at each stage: 125000, 250000, 500000,
     * 1000000.
     */
    public static class FirstAscension extends RaceConfig.Default {
        /**
         * At this stage the maximum is 1.33 times the minimum: 125000 × 1.33 = 166250.
         */
        public double minAura = 125000.0;
        public double maxAura = 166250.0;
        public double minMagicule = 125000.0;
        public double maxMagicule = 166250.0;

        public double size = 0.00;

        public double maxHealth = 20.0;
        public double maxSpiritualHealth = 80.0;

        public double attack = 1.0;
        public double attackSpeed = -0.4;
        public double knockbackResistance = 0.00;
        public double movementSpeed = -0.01;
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
        /**
         * Uses the same 1.33 factor as FirstAscension: 250000 × 1.33 = 332500.
         */
        public double minAura = 250000.0;
        public double maxAura = 332500.0;
        public double minMagicule = 250000.0;
        public double maxMagicule = 332500.0;

        public double size = 0.00;

        public double maxHealth = 50.0;
        public double maxSpiritualHealth = 200.0;

        public double attack = 1.0;
        public double attackSpeed = -0.3;
        public double knockbackResistance = 0.00;
        public double movementSpeed = 0.0;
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
         * The 666666 ceiling is about 1.333 times the 500000 floor, a slightly wider ratio than
         * the 1.33 of the two previous stages, where the same factor would give 665000.
         */
        public double maxAura = 666666.0;
        public double minMagicule = 500000.0;
        public double maxMagicule = 666666.0;

        public double size = 0.00;

        public double maxHealth = 100.0;
        public double maxSpiritualHealth = 400.0;

        public double attack = 1.0;
        public double attackSpeed = -0.1;

        public double knockbackResistance = 0.00;
        public double movementSpeed = 0.01;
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
         * Minimum and maximum are equal at 1000000 for both aura and magicule, so this stage's
         * range is a single value.
         */
        public double minAura = 1000000.0;
        public double maxAura = 1000000.0;
        public double minMagicule = 1000000.0;
        public double maxMagicule = 1000000.0;

        public double size = 0.00;

        /**
         * Max health quadruples from 100 at ThirdAscension to 400 here, the largest step between
         * any two stages. Spiritual health follows at 1600.
         */
        public double maxHealth = 400.0;
        public double maxSpiritualHealth = 1600.0;

        public double attack = 1.0;
        public double attackSpeed = 0.0;

        public double knockbackResistance = 0.00;
        public double movementSpeed = 0.02;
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
