/*
 * Provides default stats for one race in five tiers, under the ManasConfig name from getFileName.
 * Each tier is a RaceConfig.Default subclass whose getters return its own public fields. The outer
 * config builds all five tier objects when it is constructed and exposes them as public fields. A
 * caller picks a tier and reads its getters, which return whatever the fields hold at that moment.
 * After Base, the minimum aura and magicule double at each tier from 125000 to 1000000, while
 * attack stays at 1.0 throughout.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

public class TamamoConfig extends ManasConfig {

    /**
     * Fixed name supplied to ManasConfig, following the same pattern as the other race configs in
     * this package.
     */
    public String getFileName() {
        return "fate_tensura_addon-tamamo";
    }

    /**
     * The tier objects are created eagerly in declaration order, Base first. The nested classes
     * are static, so they hold no reference back to this config.
     */
    public TamamoConfig.Base Base = new TamamoConfig.Base();
    public TamamoConfig.FirstAscension FirstAscension = new TamamoConfig.FirstAscension();
    public TamamoConfig.SecondAscension SecondAscension = new TamamoConfig.SecondAscension();
    public TamamoConfig.ThirdAscension ThirdAscension = new TamamoConfig.ThirdAscension();
    public TamamoConfig.LastAscension LastAscension = new TamamoConfig.LastAscension();

    /**
     * Aura and magicule start at 5000 to 6000, a narrower spread (×1.2) than the ×1.33 of the next
     * two tiers.
     */
    public static class Base extends RaceConfig.Default {
        public double minAura = 5000.0D;
        public double maxAura = 6000.0D;
        public double minMagicule = 5000.0D;
        public double maxMagicule = 6000.0D;
        /**
         * size, knockbackResistance and swimSpeed are 0.0 throughout.
         */
        public double size = 0.0D;
        /**
         * Spiritual health is four times maxHealth in all five tiers here: 10/40, 20/80, 50/200,
         * 100/400 and 400/1600.
         */
        public double maxHealth = 10.0D;
        public double maxSpiritualHealth = 40.0D;
        /**
         * attack is 1.0 in every tier. Between tiers, only the speeds, health and the aura and
         * magicule bounds change.
         */
        public double attack = 1.0D;
        public double attackSpeed = 0.4D;
        public double knockbackResistance = 0.0D;
        public double movementSpeed = 0.04D;
        public double swimSpeed = 0.0D;

        /**
         * Leaves every field at its initialiser value.
         */
        public Base() {
        }

        /**
         * Each override returns its field unchecked. Keeping minimum at or below maximum is up to
         * whoever edits the values.
         */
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

        @Override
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

        @Override
        public double getMaxSpiritualHealth() {
            return this.maxSpiritualHealth;
        }

        @Override
        public double getAttack() {
            return this.attack;
        }

        public double getAttackSpeed() {
            return this.attackSpeed;
        }

        public double getKnockbackResistance() {
            return this.knockbackResistance;
        }

        @Override
        public double getMovementSpeed() {
            return this.movementSpeed;
        }

        public double getSwimSpeed() {
            return this.swimSpeed;
        }
    }

    /**
     * The minimum of 125000 is 25 times Base's 5000, and the maximum is 125000 × 1.33 = 166250.
     */
    public static class FirstAscension extends RaceConfig.Default {
        public double minAura = 125000.0D;
        public double maxAura = 166250.0D;
        public double minMagicule = 125000.0D;
        public double maxMagicule = 166250.0D;
        public double size = 0.0D;
        /**
         * Health doubles from 10 to 20. attackSpeed and movementSpeed step up by 0.05 and 0.01, as
         * they do at every later tier.
         */
        public double maxHealth = 20.0D;
        public double maxSpiritualHealth = 80.0D;
        public double attack = 1.0D;
        public double attackSpeed = 0.45D;
        public double knockbackResistance = 0.0D;
        public double movementSpeed = 0.05D;
        public double swimSpeed = 0.0D;

        public FirstAscension() {
        }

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

        @Override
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

        @Override
        public double getMaxSpiritualHealth() {
            return this.maxSpiritualHealth;
        }

        @Override
        public double getAttack() {
            return this.attack;
        }

        public double getAttackSpeed() {
            return this.attackSpeed;
        }

        public double getKnockbackResistance() {
            return this.knockbackResistance;
        }

        @Override
        public double getMovementSpeed() {
            return this.movementSpeed;
        }

        public double getSwimSpeed() {
            return this.swimSpeed;
        }
    }

    /**
     * The maximum is 250000 × 1.33 = 332500. maxHealth rises to 50.
     */
    public static class SecondAscension extends RaceConfig.Default {
        public double minAura = 250000.0D;
        public double maxAura = 332500.0D;
        public double minMagicule = 250000.0D;
        public double maxMagicule = 332500.0D;
        public double size = 0.0D;
        public double maxHealth = 50.0D;
        public double maxSpiritualHealth = 200.0D;
        public double attack = 1.0D;
        public double attackSpeed = 0.5D;
        public double knockbackResistance = 0.0D;
        public double movementSpeed = 0.06D;
        public double swimSpeed = 0.0D;

        public SecondAscension() {
        }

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

        @Override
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

        @Override
        public double getMaxSpiritualHealth() {
            return this.maxSpiritualHealth;
        }

        @Override
        public double getAttack() {
            return this.attack;
        }

        public double getAttackSpeed() {
            return this.attackSpeed;
        }

        public double getKnockbackResistance() {
            return this.knockbackResistance;
        }

        @Override
        public double getMovementSpeed() {
            return this.movementSpeed;
        }

        public double getSwimSpeed() {
            return this.swimSpeed;
        }
    }

    /**
     * 666666 matches 500000 × 4/3 (666666.67) with the fraction dropped, not 500000 × 1.33 =
     * 665000.
     */
    public static class ThirdAscension extends RaceConfig.Default {
        public double minAura = 500000.0D;
        public double maxAura = 666666.0D;
        public double minMagicule = 500000.0D;
        public double maxMagicule = 666666.0D;
        public double size = 0.0D;
        public double maxHealth = 100.0D;
        public double maxSpiritualHealth = 400.0D;
        public double attack = 1.0D;
        public double attackSpeed = 0.55D;
        public double knockbackResistance = 0.0D;
        public double movementSpeed = 0.07D;
        public double swimSpeed = 0.0D;

        public ThirdAscension() {
        }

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

        @Override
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

        @Override
        public double getMaxSpiritualHealth() {
            return this.maxSpiritualHealth;
        }

        @Override
        public double getAttack() {
            return this.attack;
        }

        public double getAttackSpeed() {
            return this.attackSpeed;
        }

        public double getKnockbackResistance() {
            return this.knockbackResistance;
        }

        @Override
        public double getMovementSpeed() {
            return this.movementSpeed;
        }

        public double getSwimSpeed() {
            return this.swimSpeed;
        }
    }

    /**
     * The bounds meet at 1000000, so aura and magicule have no spread. maxHealth quadruples from
     * 100 to 400, the biggest jump in this race.
     */
    public static class LastAscension extends RaceConfig.Default {
        public double minAura = 1000000.0D;
        public double maxAura = 1000000.0D;
        public double minMagicule = 1000000.0D;
        public double maxMagicule = 1000000.0D;
        public double size = 0.0D;
        public double maxHealth = 400.0D;
        public double maxSpiritualHealth = 1600.0D;
        public double attack = 1.0D;
        public double attackSpeed = 0.6D;
        public double knockbackResistance = 0.0D;
        public double movementSpeed = 0.08D;
        public double swimSpeed = 0.0D;

        public LastAscension() {
        }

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

        @Override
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

        @Override
        public double getMaxSpiritualHealth() {
            return this.maxSpiritualHealth;
        }

        @Override
        public double getAttack() {
            return this.attack;
        }

        /**
         * attackSpeed ends at 0.6, 0.2 above Base. movementSpeed ends at 0.08, double Base's 0.04.
         */
        public double getAttackSpeed() {
            return this.attackSpeed;
        }

        public double getKnockbackResistance() {
            return this.knockbackResistance;
        }

        @Override
        public double getMovementSpeed() {
            return this.movementSpeed;
        }

        public double getSwimSpeed() {
            return this.swimSpeed;
        }
    }
}
