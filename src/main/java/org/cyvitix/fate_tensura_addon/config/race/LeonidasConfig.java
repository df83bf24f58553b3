/*
 * Holds stat values for five tiers, each a nested RaceConfig.Default subclass that carries aura
 * and magicule ranges plus body stats, with one instance of each kept in a public field of this
 * ManasConfig. A caller picks a tier by reading its field, then reads the numbers through that
 * tier's getters, which return the tier's own fields. The tiers are separate objects with no
 * shared state, so editing a value changes only that tier. Aura and magicule use the same range in
 * every tier, and the ranges grow as the tiers go up.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

public class LeonidasConfig extends ManasConfig {
    /**
     * Each field has the same name as its nested type. Where a simple name could be either a
     * variable or a type, Java reads it as the variable, so inside this class Base.minAura reads
     * this instance's field.
     */
    public Base Base = new Base();
    public FirstAscension FirstAscension = new FirstAscension();
    public SecondAscension SecondAscension = new SecondAscension();
    public ThirdAscension ThirdAscension = new ThirdAscension();
    public LastAscension LastAscension = new LastAscension();

    /**
     * Starting tier: aura and magicule both roll from 500 to 700. This tier and FirstAscension
     * have zero knockback resistance and swim speed, and size is 0 in every tier.
     */
    public static class Base extends RaceConfig.Default {
        /**
         * In every tier of this class, min does not exceed max. The two equal it only in
         * LastAscension.
         */
        public double minAura = 500.0, maxAura = 700.0;
        public double minMagicule = 500.0, maxMagicule = 700.0;
        public double size = 0, maxHealth = 50.0, maxSpiritualHealth = 200.0;
        public double attack = 1.0, attackSpeed = 0.0, knockbackResistance = 0.0;
        public double movementSpeed = 0.0, swimSpeed = 0.0;

        /**
         * Each getter reads the field declared in this same class. A value written to the public
         * field is what the getter returns from then on.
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
         * The upper bound is the lower bound times 1.33: 75000 × 1.33 = 99750. Aura and magicule
         * share this range.
         */
        public double minAura = 75000.0, maxAura = 99750.0;
        public double minMagicule = 75000.0, maxMagicule = 99750.0;
        public double size = 0, maxHealth = 200.0, maxSpiritualHealth = 400.0;
        /**
         * Attack speed rises by 0.05 per tier (0, 0.05, 0.10, 0.15, 0.2). Movement speed rises by
         * 0.01 per tier (0 up to 0.04).
         */
        public double attack = 1.0, attackSpeed = 0.05, knockbackResistance = 0.0;
        public double movementSpeed = 0.01, swimSpeed = 0.0;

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
         * These bounds are double the first tier's: 150000 × 1.33 = 199500, keeping the 1.33
         * ratio.
         */
        public double minAura = 150000.0, maxAura = 199500.0;
        public double minMagicule = 150000.0, maxMagicule = 199500.0;
        /**
         * Spiritual health is four times max health here (450 × 4 = 1800). In the first tier it is
         * only twice (200 → 400).
         */
        public double size = 0, maxHealth = 450.0, maxSpiritualHealth = 1800.0;
        public double attack = 1.0, attackSpeed = 0.10, knockbackResistance = 0.0;
        public double movementSpeed = 0.02, swimSpeed = 0.0;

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
         * The spread widens to a ratio of 4/3: 300000 × 4/3 = 400000.
         */
        public double minAura = 300000.0, maxAura = 400000.0;
        public double minMagicule = 300000.0, maxMagicule = 400000.0;
        public double size = 0, maxHealth = 800.0, maxSpiritualHealth = 3200.0;
        /**
         * Attack stays at 1.0 through SecondAscension, then becomes 1.5 here and 2.0 in
         * LastAscension.
         */
        public double attack = 1.5, attackSpeed = 0.15, knockbackResistance = 0.0;
        public double movementSpeed = 0.03, swimSpeed = 0.0;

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
         * With min equal to max, this tier yields exactly 600000 aura and 600000 magicule, with no
         * range.
         */
        public double minAura = 600000.0, maxAura = 600000.0;
        public double minMagicule = 600000.0, maxMagicule = 600000.0;
        /**
         * Spiritual health stops following the 4× pattern of the two tiers before it: 1400 × 4
         * would be 5600, but 4800 is set.
         */
        public double size = 0, maxHealth = 1400.0, maxSpiritualHealth = 4800.0;
        public double attack = 2.0, attackSpeed = 0.2, knockbackResistance = 0.0;
        public double movementSpeed = 0.04, swimSpeed = 0.0;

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
     * Returns a fixed name for this config. Each of the three race configs returns a different
     * string.
     */
    public String getFileName() {
        return "fate_tensura_addon-leonidas";
    }
}
