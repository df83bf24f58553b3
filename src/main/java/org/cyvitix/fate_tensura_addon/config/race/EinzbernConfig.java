/*
 * Holds six tiers of race stat values for one family, each tier a nested RaceConfig.Default
 * subclass whose public double fields carry the numbers and whose getters return those fields
 * unchanged. The outer ManasConfig keeps one instance of every tier in a public field and names
 * its settings set through getFileName. stage(int) turns a numeric stage into one of those
 * instances, so callers can step through the tiers by index instead of naming them. Every getter
 * reads its field on each call, so a value written into a field after construction is the value
 * callers then see.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

/**
 * Configuration for the Einzbern family.
 */
public class EinzbernConfig extends ManasConfig {
    /**
     * One instance per tier is built when the config is constructed, so stage() never creates
     * anything. Each field has the same name as its nested type. In an expression such as the
     * switch arms below, Java reads the bare name as this field rather than the type, so
     * reassigning a field changes what stage() returns.
     */
    public NoPedigree NoPedigree = new NoPedigree();
    public Magus Magus = new Magus();
    public TrueMagus TrueMagus = new TrueMagus();
    public OldMagus OldMagus = new OldMagus();
    public HeadMagus HeadMagus = new HeadMagus();
    public Magicien Magicien = new Magicien();

    /**
     * A fixed string, distinct from the ones returned by the two Emiya configs, so the three sets
     * of values are kept under separate names.
     */
    public String getFileName() {
        return "fate_tensura_addon-einzbern";
    }

    /**
     * Retrieves the configuration for a specified stage.
     * @param stage Stage to get
     * @return The config for the stage
     */
    public RaceConfig.Default stage(int stage) {
        // Indices 0 to 4 pick the tiers in rising order of their numbers. The switch returns the
        // field's current object, not a copy, so changes a caller makes to the returned tier's
        // fields land in this config.
        return switch (stage) {
            case 0 -> NoPedigree;
            case 1 -> Magus;
            case 2 -> TrueMagus;
            case 3 -> OldMagus;
            case 4 -> HeadMagus;
            // Every other int lands here, not only 5. For example, stage(5), stage(9) and
            // stage(-1) all return Magicien, so an out-of-range index never throws but yields the
            // tier with the largest values.
            default -> Magicien;
        };
    }

    /**
     * Stage 0 tier: it has the smallest aura (700 to 900) and magicule (1000 to 1500) ranges, and
     * every other stat is left at 0.
     */
    public static class NoPedigree extends RaceConfig.Default {
        public double minAura = 700;
        public double maxAura = 900;
        public double minMagicule = 1000;
        public double maxMagicule = 1500;
        /**
         * Size, both health values, attack, attack speed, knockback resistance and both speeds all
         * stay 0 here. Later tiers raise them a group at a time: health at Magus, attack at
         * TrueMagus, knockback and movement at OldMagus, and swim only at Magicien.
         */
        public double size = 0;
        public double maxHealth = 0;
        public double maxSpiritualHealth = 0;
        public double attack = 0;
        public double attackSpeed = 0;
        public double knockbackResistance = 0;
        public double movementSpeed = 0;
        public double swimSpeed = 0;

        /**
         * Each getter returns its field as is, with no clamping and no check that the minimum
         * stays below the maximum, so an edited value reaches callers unchanged; the same holds in
         * every tier below.
         */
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
     * Stage 1 tier: aura is 1000 to 1300 and magicule 5000 to 7000. It is the first tier with
     * health (10) and spiritual health (50) above 0, while attack stays 0.
     */
    public static class Magus extends RaceConfig.Default {
        public double minAura = 1000;
        public double maxAura = 1300;
        public double minMagicule = 5000;
        public double maxMagicule = 7000;
        public double size = 0;
        /**
         * Max health doubles per stage from here (10, 20, 40, 80 across stages 1 to 4), then rises
         * sixfold to 480 at Magicien.
         */
        public double maxHealth = 10;
        public double maxSpiritualHealth = 50;
        public double attack = 0;
        public double attackSpeed = 0;
        public double knockbackResistance = 0;
        public double movementSpeed = 0;
        public double swimSpeed = 0;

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
     * Stage 2 tier: aura is 1500 to 2000 and magicule 20000 to 25000. It is the first tier where
     * attack (0.2) and attack speed (0.05) are above 0.
     */
    public static class TrueMagus extends RaceConfig.Default {
        public double minAura = 1500;
        public double maxAura = 2000;
        public double minMagicule = 20000;
        public double maxMagicule = 25000;
        public double size = 0;
        public double maxHealth = 20;
        /**
         * Spiritual health triples from Magus here (50 to 150), then doubles per stage to 300 and
         * 600. It ends at 3000 at Magicien, five times the stage 4 value.
         */
        public double maxSpiritualHealth = 150;
        public double attack = 0.2;
        public double attackSpeed = 0.05;
        public double knockbackResistance = 0;
        public double movementSpeed = 0;
        public double swimSpeed = 0;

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
     * Stage 3 tier: aura is 2500 to 3000 and magicule 50000 to 60000, and knockback resistance
     * (0.05) and movement speed (0.005) are now above 0.
     */
    public static class OldMagus extends RaceConfig.Default {
        public double minAura = 2500;
        public double maxAura = 3000;
        public double minMagicule = 50000;
        public double maxMagicule = 60000;
        public double size = 0;
        public double maxHealth = 40;
        public double maxSpiritualHealth = 300;
        public double attack = 0.5;
        public double attackSpeed = 0.1;
        public double knockbackResistance = 0.05;
        public double movementSpeed = 0.005;
        public double swimSpeed = 0;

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
     * Stage 4, the highest index stage() maps by number. Every nonzero stat of OldMagus other than
     * aura and magicule doubles here, for example attack 0.5 to 1, knockback 0.05 to 0.1 and
     * movement 0.005 to 0.01.
     */
    public static class HeadMagus extends RaceConfig.Default {
        public double minAura = 4000;
        public double maxAura = 5000;
        public double minMagicule = 100000;
        public double maxMagicule = 120000;
        public double size = 0;
        public double maxHealth = 80;
        public double maxSpiritualHealth = 600;
        public double attack = 1;
        public double attackSpeed = 0.2;
        public double knockbackResistance = 0.1;
        public double movementSpeed = 0.01;
        public double swimSpeed = 0;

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
     * Returned for any stage outside 0 to 4. Minimum and maximum are equal for both aura (200000)
     * and magicule (1000000), so each range holds a single value. It is also the only tier in this
     * class with a nonzero swim speed (0.5).
     */
    public static class Magicien extends RaceConfig.Default {
        public double minAura = 200000;
        public double maxAura = 200000;
        public double minMagicule = 1000000;
        public double maxMagicule = 1000000;
        public double size = 0;
        public double maxHealth = 480;
        public double maxSpiritualHealth = 3000;
        public double attack = 2;
        public double attackSpeed = 0.5;
        public double knockbackResistance = 0.2;
        public double movementSpeed = 0.05;
        public double swimSpeed = 0.5;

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
}
