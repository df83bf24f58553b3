/*
 * Holds stat values for six magus tiers as nested RaceConfig.Default subclasses, one instance of
 * each held in a public field. stage turns an integer rank into one of those instances, so callers
 * can step through the tiers by number instead of by field name. Each tier's getters return its
 * own fields, and the tiers share no state. Unlike the other race configs, aura and magicule have
 * different ranges, and the magicule range grows much faster than aura from tier to tier.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

public class MatouConfig extends ManasConfig {
    /**
     * The field declarations run in the same order as stage's mapping: rank 0 is NoPedigree,
     * through rank 4 HeadMagus, with Magicien last.
     */
    public NoPedigree NoPedigree = new NoPedigree();
    public Magus Magus = new Magus();
    public TrueMagus TrueMagus = new TrueMagus();
    public OldMagus OldMagus = new OldMagus();
    public HeadMagus HeadMagus = new HeadMagus();
    public Magicien Magicien = new Magicien();

    /**
     * Returns the tier object itself, not a copy, so changes made through the result show up in
     * the matching field.
     */
    public RaceConfig.Default stage(int stage) {
        return switch (stage) {
            case 0 -> NoPedigree;
            case 1 -> Magus;
            case 2 -> TrueMagus;
            case 3 -> OldMagus;
            case 4 -> HeadMagus;
            // Every rank outside 0 to 4 falls through to the top tier. For example, stage(5),
            // stage(99) and stage(-1) all return Magicien, so a negative or overflowing rank never
            // throws.
            default -> Magicien;
        };
    }

    /**
     * Rank 0: every body stat is zero, so this tier only sets the aura range (700 to 900) and the
     * magicule range (1000 to 1500).
     */
    public static class NoPedigree extends RaceConfig.Default {
        public double minAura = 700.0, maxAura = 900.0;
        public double minMagicule = 1000.0, maxMagicule = 1500.0;
        public double size = 0, maxHealth = 0, maxSpiritualHealth = 0;
        public double attack = 0, attackSpeed = 0, knockbackResistance = 0;
        public double movementSpeed = 0, swimSpeed = 0;

        /**
         * Each getter reads the field declared in this same class. Edits made to the public field,
         * directly or through stage, are what the getter returns from then on.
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

    public static class Magus extends RaceConfig.Default {
        /**
         * Magicule rises to 5000 to 7000, about five times rank 0, while aura grows only to 1000
         * to 1300.
         */
        public double minAura = 1000.0, maxAura = 1300.0;
        public double minMagicule = 5000.0, maxMagicule = 7000.0;
        /**
         * Health appears from this rank onward. Here spiritual health is lower than max health (40
         * vs 25), and that stays true up to HeadMagus.
         */
        public double size = 0, maxHealth = 40, maxSpiritualHealth = 25;
        public double attack = 0, attackSpeed = 0, knockbackResistance = 0;
        public double movementSpeed = 0, swimSpeed = 0;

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

    public static class TrueMagus extends RaceConfig.Default {
        /**
         * Rank 2 is the first rank with attack and attack speed above zero (0.2 and 0.05).
         */
        public double minAura = 1500.0, maxAura = 2000.0;
        public double minMagicule = 20000.0, maxMagicule = 25000.0;
        public double size = 0, maxHealth = 100.0, maxSpiritualHealth = 70.0;
        public double attack = 0.2, attackSpeed = 0.05, knockbackResistance = 0.0;
        public double movementSpeed = 0.0, swimSpeed = 0.0;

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

    public static class OldMagus extends RaceConfig.Default {
        public double minAura = 2500.0, maxAura = 3000.0;
        /**
         * Knockback resistance and movement speed start at this rank: 0.05 and 0.005. HeadMagus
         * doubles both, to 0.1 and 0.01.
         */
        public double minMagicule = 50000.0, maxMagicule = 60000.0;
        /**
         * Max health is twice spiritual health (240 vs 120). In HeadMagus the ratio widens to 480
         * vs 200.
         */
        public double size = 0, maxHealth = 240.0, maxSpiritualHealth = 120.0;
        public double attack = 0.5, attackSpeed = 0.1, knockbackResistance = 0.05;
        public double movementSpeed = 0.005, swimSpeed = 0.0;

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

    public static class HeadMagus extends RaceConfig.Default {
        public double minAura = 4000.0, maxAura = 5000.0;
        /**
         * The magicule range, 100000 to 120000, is double OldMagus's 50000 to 60000.
         */
        public double minMagicule = 100000.0, maxMagicule = 120000.0;
        public double size = 0, maxHealth = 480.0, maxSpiritualHealth = 200.0;
        public double attack = 1.0, attackSpeed = 0.2, knockbackResistance = 0.1;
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

    public static class Magicien extends RaceConfig.Default {
        /**
         * Fixed values: min equals max, so this tier gives exactly 200000 aura and 1000000
         * magicule.
         */
        public double minAura = 200000.0, maxAura = 200000.0;
        public double minMagicule = 1000000.0, maxMagicule = 1000000.0;
        /**
         * Spiritual health (1200) passes max health (780) here, which reverses the order of all
         * the earlier ranks.
         */
        public double size = 0, maxHealth = 780.0, maxSpiritualHealth = 1200.0;
        public double attack = 2.0, attackSpeed = 0.5, knockbackResistance = 0.2;
        /**
         * Swim speed is 0.5 here and zero in every other tier.
         */
        public double movementSpeed = 0.05, swimSpeed = 0.5;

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
     * Returns a fixed name for this config. It differs from the strings in the other two race
     * configs.
     */
    public String getFileName() {
        return "fate_tensura_addon-matou";
    }
}
