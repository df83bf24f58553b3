/*
 * Holds the stat table for six Tohsaka tiers. Each tier is a RaceConfig.Default subclass whose
 * public double fields carry the default numbers and whose getters return those fields unchanged.
 * The outer ManasConfig owns one instance of each tier as a public field and names itself through
 * getFileName. Callers reach a tier through stage(int), which maps 0 to 4 onto the first five
 * tiers and sends every other number to Magicien. The getters read the fields on every call, so a
 * value later written into a field is what callers see; nothing here clamps or cross-checks the
 * numbers.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

/**
 * Groups the six tier classes with the instances and the stage lookup that serve them.
 */
public class TohsakaConfig extends ManasConfig {
    /**
     * Returns a fixed string rather than one built from the class name, so renaming the class
     * leaves it unchanged; the Ushiwakamaru and Van Gogh configs use the same prefix with their
     * own suffix.
     */
    public String getFileName() {
        return "fate_tensura_addon-tohsaka";
    }

    /**
     * Lowest tier, returned by stage(0); every combat and movement stat is zero here, so only the
     * aura and magicule ranges are nonzero.
     */
    public static class NoPedigree extends RaceConfig.Default {
        /**
         * Aura spans 900 to 1100 and magicule 1000 to 1500; each min sits below its max, which
         * every tier keeps except Magicien, where the two are equal.
         */
        public double minAura = 900.0;
        public double maxAura = 1100.0;
        public double minMagicule = 1000.0;
        public double maxMagicule = 1500.0;
        /**
         * Size is 0.0 in all six Tohsaka tiers; tiers differ only in the other fields.
         */
        public double size = 0.0;
        public double maxHealth = 0.0;
        public double maxSpiritualHealth = 0.0;
        public double attack = 0.0;
        public double attackSpeed = 0.0;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.0;
        public double swimSpeed = 0.0;

        @Override
        public double getMinAura() {
            return minAura;
        }

        /**
         * Returns the field as stored; the getter does not compare it with minAura, so a config
         * where max falls below min passes through unchanged.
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
     * Returned by stage(1); it is the first tier with nonzero health, attack and speed, for
     * example maxHealth 30 against 0 in NoPedigree.
     */
    public static class Magus extends RaceConfig.Default {
        public double minAura = 1300.0;
        public double maxAura = 1600.0;
        public double minMagicule = 5000.0;
        public double maxMagicule = 7000.0;
        public double size = 0.0;
        public double maxHealth = 30.0;
        public double maxSpiritualHealth = 40.0;
        /**
         * Attack climbs 0, 0.5, 1.0, 2.0, 3.0, 4.0 from stage 0 to stage 5, and the other combat
         * fields rise tier by tier in the same way.
         */
        public double attack = 0.5;
        public double attackSpeed = 0.05;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.003;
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
     * Returned by stage(2); magicule jumps to 20000 to 25000, four times Magus's minimum of 5000.
     */
    public static class TrueMagus extends RaceConfig.Default {
        public double minAura = 2000.0;
        public double maxAura = 2600.0;
        public double minMagicule = 20000.0;
        public double maxMagicule = 25000.0;
        public double size = 0.0;
        public double maxHealth = 70.0;
        public double maxSpiritualHealth = 100.0;
        public double attack = 1.0;
        public double attackSpeed = 0.1;
        /**
         * First tier whose knockback resistance is above zero; it then goes 0.05, 0.1 and 0.2 in
         * the higher tiers.
         */
        public double knockbackResistance = 0.02;
        public double movementSpeed = 0.006;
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
     * Returned by stage(3).
     */
    public static class OldMagus extends RaceConfig.Default {
        public double minAura = 3200.0;
        public double maxAura = 4000.0;
        public double minMagicule = 50000.0;
        public double maxMagicule = 60000.0;
        public double size = 0.0;
        public double maxHealth = 140.0;
        public double maxSpiritualHealth = 180.0;
        public double attack = 2.0;
        public double attackSpeed = 0.15;
        public double knockbackResistance = 0.05;
        public double movementSpeed = 0.01;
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
     * Returned by stage(4), the highest index matched explicitly in stage().
     */
    public static class HeadMagus extends RaceConfig.Default {
        public double minAura = 5000.0;
        public double maxAura = 6000.0;
        public double minMagicule = 100000.0;
        public double maxMagicule = 120000.0;
        public double size = 0.0;
        public double maxHealth = 260.0;
        public double maxSpiritualHealth = 300.0;
        public double attack = 3.0;
        public double attackSpeed = 0.25;
        public double knockbackResistance = 0.1;
        public double movementSpeed = 0.015;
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
     * Reached through the default branch of stage(), so stage(5), stage(9) and stage(-1) all land
     * here.
     */
    public static class Magicien extends RaceConfig.Default {
        /**
         * Min and max are the same for both aura (200000) and magicule (1000000), so this tier
         * yields one fixed value rather than a range.
         */
        public double minAura = 200000.0;
        public double maxAura = 200000.0;
        public double minMagicule = 1000000.0;
        public double maxMagicule = 1000000.0;
        public double size = 0.0;
        public double maxHealth = 600.0;
        public double maxSpiritualHealth = 1500.0;
        public double attack = 4.0;
        public double attackSpeed = 0.5;
        public double knockbackResistance = 0.2;
        public double movementSpeed = 0.05;
        /**
         * Only Tohsaka tier with a nonzero swim speed; the other five keep 0.0.
         */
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

    /**
     * One instance per tier, built with the config; the field names repeat the class names, and
     * `new NoPedigree()` still resolves to the nested type because a constructor call names a
     * class, not a field.
     */
    public TohsakaConfig.NoPedigree NoPedigree = new NoPedigree();
    public TohsakaConfig.Magus Magus = new Magus();
    public TohsakaConfig.TrueMagus TrueMagus = new TrueMagus();
    public TohsakaConfig.OldMagus OldMagus = new OldMagus();
    public TohsakaConfig.HeadMagus HeadMagus = new HeadMagus();
    public TohsakaConfig.Magicien Magicien = new Magicien();

    /**
     * Returns the stored instance itself, not a copy, so changes made through the result alter
     * this config's own tier object.
     */
    public RaceConfig.Default stage(int stage) {
        return switch (stage) {
            // No Pedigree
            case 0 -> this.NoPedigree;
            // Magus
            case 1 -> this.Magus;
            // True Magus
            case 2 -> this.TrueMagus;
            // Old Magus
            case 3 -> this.OldMagus;
            // Head Magus
            case 4 -> this.HeadMagus;
            // Catch-all arm: any int outside 0 to 4, negatives included, selects Magicien, so the
            // switch never throws and never returns null while the fields are set.
            default -> this.Magicien;
        };
    }
}
