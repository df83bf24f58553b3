/*
 * Holds stat values for five tiers as nested RaceConfig.Default subclasses, one instance of each
 * held in a public field of this ManasConfig. A caller picks a tier through its field and reads
 * the values through that tier's getters, which return the tier's own fields. The aura and
 * magicule ranges match LeonidasConfig tier for tier. The body stats are low on health and high on
 * speed, and they rise in even steps from tier to tier.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

public class MedbConfig extends ManasConfig {
    /**
     * The field names match their nested types. Because Java prefers the variable when a simple
     * name could be either, Base.minAura inside this class reads the field instance.
     */
    public Base Base = new Base();
    public FirstAscension FirstAscension = new FirstAscension();
    public SecondAscension SecondAscension = new SecondAscension();
    public ThirdAscension ThirdAscension = new ThirdAscension();
    public LastAscension LastAscension = new LastAscension();

    /**
     * Starting tier: aura and magicule both roll from 500 to 700. Size, knockback resistance and
     * swim speed are zero in all five tiers.
     */
    public static class Base extends RaceConfig.Default {
        public double minAura = 500.0, maxAura = 700.0;
        public double minMagicule = 500.0, maxMagicule = 700.0;
        /**
         * Spiritual health is four times max health in every tier of this class: 10 → 40, 20 → 80,
         * 50 → 200, 100 → 400, 400 → 1600.
         */
        public double size = 0, maxHealth = 10.0, maxSpiritualHealth = 40.0;
        /**
         * Attack speed climbs by 0.05 per tier, from 0.4 here to 0.60 in LastAscension. Attack
         * stays 1.0 throughout.
         */
        public double attack = 1.0, attackSpeed = 0.4, knockbackResistance = 0.0;
        /**
         * Movement speed climbs by 0.01 per tier: 0.04, 0.05, 0.06, 0.07, 0.08.
         */
        public double movementSpeed = 0.04, swimSpeed = 0.0;

        /**
         * Each getter reads the field declared in this same class, so a new value written to the
         * public field is what the getter returns afterward.
         */
        public double getMinAura() { return minAura; }
        public double getMaxAura() { return maxAura; }
        public double getMinMagicule() { return minMagicule; }
        public double getMaxMagicule() { return maxMagicule; }
        public double getSize() { return size; }
        public double getMaxHealth() { return maxHealth; }
        public double getMaxSpiritualHealth() { return maxSpiritualHealth; }
        public double getAttack() { return attack; }
        public double getAttackSpeed() { return attackSpeed; }
        public double getKnockbackResistance() { return knockbackResistance; }
        public double getMovementSpeed() { return movementSpeed; }
        public double getSwimSpeed() { return swimSpeed; }
    }

    public static class FirstAscension extends RaceConfig.Default {
        /**
         * The upper bound is 1.33 times the lower: 75000 × 1.33 = 99750.
         */
        public double minAura = 75000.0, maxAura = 99750.0;
        public double minMagicule = 75000.0, maxMagicule = 99750.0;
        public double size = 0, maxHealth = 20.0, maxSpiritualHealth = 80.0;
        public double attack = 1.0, attackSpeed = 0.45, knockbackResistance = 0.0;
        public double movementSpeed = 0.05, swimSpeed = 0.0;

        public double getMinAura() { return minAura; }
        public double getMaxAura() { return maxAura; }
        public double getMinMagicule() { return minMagicule; }
        public double getMaxMagicule() { return maxMagicule; }
        public double getSize() { return size; }
        public double getMaxHealth() { return maxHealth; }
        public double getMaxSpiritualHealth() { return maxSpiritualHealth; }
        public double getAttack() { return attack; }
        public double getAttackSpeed() { return attackSpeed; }
        public double getKnockbackResistance() { return knockbackResistance; }
        public double getMovementSpeed() { return movementSpeed; }
        public double getSwimSpeed() { return swimSpeed; }
    }

    public static class SecondAscension extends RaceConfig.Default {
        /**
         * Both bounds double from the first tier, keeping the 1.33 ratio: 150000 × 1.33 = 199500.
         */
        public double minAura = 150000.0, maxAura = 199500.0;
        public double minMagicule = 150000.0, maxMagicule = 199500.0;
        public double size = 0, maxHealth = 50.0, maxSpiritualHealth = 200.0;
        public double attack = 1.0, attackSpeed = 0.50, knockbackResistance = 0.0;
        public double movementSpeed = 0.06, swimSpeed = 0.0;

        public double getMinAura() { return minAura; }
        public double getMaxAura() { return maxAura; }
        public double getMinMagicule() { return minMagicule; }
        public double getMaxMagicule() { return maxMagicule; }
        public double getSize() { return size; }
        public double getMaxHealth() { return maxHealth; }
        public double getMaxSpiritualHealth() { return maxSpiritualHealth; }
        public double getAttack() { return attack; }
        public double getAttackSpeed() { return attackSpeed; }
        public double getKnockbackResistance() { return knockbackResistance; }
        public double getMovementSpeed() { return movementSpeed; }
        public double getSwimSpeed() { return swimSpeed; }
    }

    public static class ThirdAscension extends RaceConfig.Default {
        /**
         * The ratio becomes 4/3 here: 300000 × 4/3 = 400000.
         */
        public double minAura = 300000.0, maxAura = 400000.0;
        public double minMagicule = 300000.0, maxMagicule = 400000.0;
        public double size = 0, maxHealth = 100.0, maxSpiritualHealth = 400.0;
        public double attack = 1.0, attackSpeed = 0.55, knockbackResistance = 0.0;
        public double movementSpeed = 0.07, swimSpeed = 0.0;

        public double getMinAura() { return minAura; }
        public double getMaxAura() { return maxAura; }
        public double getMinMagicule() { return minMagicule; }
        public double getMaxMagicule() { return maxMagicule; }
        public double getSize() { return size; }
        public double getMaxHealth() { return maxHealth; }
        public double getMaxSpiritualHealth() { return maxSpiritualHealth; }
        public double getAttack() { return attack; }
        public double getAttackSpeed() { return attackSpeed; }
        public double getKnockbackResistance() { return knockbackResistance; }
        public double getMovementSpeed() { return movementSpeed; }
        public double getSwimSpeed() { return swimSpeed; }
    }

    public static class LastAscension extends RaceConfig.Default {
        /**
         * Min equals max, so this tier gives exactly 600000 aura and 600000 magicule.
         */
        public double minAura = 600000.0, maxAura = 600000.0;
        public double minMagicule = 600000.0, maxMagicule = 600000.0;
        /**
         * Max health jumps fourfold from the previous tier (100 → 400). Earlier steps were roughly
         * doubling: 10, 20, 50, 100.
         */
        public double size = 0, maxHealth = 400.0, maxSpiritualHealth = 1600.0;
        public double attack = 1.0, attackSpeed = 0.60, knockbackResistance = 0.0;
        public double movementSpeed = 0.08, swimSpeed = 0.0;

        public double getMinAura() { return minAura; }
        public double getMaxAura() { return maxAura; }
        public double getMinMagicule() { return minMagicule; }
        public double getMaxMagicule() { return maxMagicule; }
        public double getSize() { return size; }
        public double getMaxHealth() { return maxHealth; }
        public double getMaxSpiritualHealth() { return maxSpiritualHealth; }
        public double getAttack() { return attack; }
        public double getAttackSpeed() { return attackSpeed; }
        public double getKnockbackResistance() { return knockbackResistance; }
        public double getMovementSpeed() { return movementSpeed; }
        public double getSwimSpeed() { return swimSpeed; }
    }

    /**
     * Returns a fixed name for this config. It is different from the Leonidas and Matou strings.
     */
    public String getFileName() {
        return "fate_tensura_addon-medb";
    }
}
