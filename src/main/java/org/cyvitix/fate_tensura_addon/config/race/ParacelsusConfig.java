/*
 * Defines a ManasConfig of per-tier race stats for one race, split into five nested
 * RaceConfig.Default subclasses. The outer object creates one instance of each tier when it is
 * built. Every getter in a tier reads back its own public field directly, so the numbers set on
 * the fields are exactly what callers receive. The tiers are independent copies with identical
 * fields and getters; only their default values differ.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

public class ParacelsusConfig extends ManasConfig {

    /**
     * Supplies a constant name, distinct from the sibling race configs in this package, with no
     * input and no branching.
     */
    public String getFileName() {
        return "fate_tensura_addon-paracelsus";
    }

    /**
     * Because each tier object is created in a field initializer, none of the five fields is null
     * after construction. Naming a field after its own type compiles because the name after new
     * must resolve to a type.
     */
    public Base Base = new Base();
    public FirstAscension FirstAscension = new FirstAscension();
    public SecondAscension SecondAscension = new SecondAscension();
    public ThirdAscension ThirdAscension = new ThirdAscension();
    public LastAscension LastAscension = new LastAscension();

    /**
     * The config for the default race stats.
     */
    public static class Base extends RaceConfig.Default {
        /**
         * This base tier's aura and magicule ranges run from 5000 to 6000, a max-to-min ratio of
         * 1.2. Every tier in this file keeps min at or below max.
         */
        public double minAura = 5000;
        public double maxAura = 6000;
        public double minMagicule = 5000;
        public double maxMagicule = 6000;

        /**
         * Size, knockback resistance and swim speed are 0 in every tier here, so they never grow
         * with the tier.
         */
        public double size = 0;

        /**
         * Spiritual health is four times health in all five tiers of this file: 40/10, 80/20,
         * 200/50, 400/100 and 1600/400.
         */
        public double maxHealth = 10;
        public double maxSpiritualHealth = 40;

        /**
         * Attack stays at 1 for the first three tiers, then rises to 1.5 and 2. Attack speed
         * climbs 0.05 per tier (0.2 to 0.4) and movement speed 0.01 per tier (0.02 to 0.06).
         */
        public double attack = 1;
        public double attackSpeed = 0.2;
        public double knockbackResistance = 0;
        public double movementSpeed = 0.02;
        public double swimSpeed = 0;

        @Override
        public double getMinAura () {
            return minAura;
        }

        /**
         * Every getter reads its field at call time, so a value assigned to the field after
         * construction is returned from then on.
         */
        public double getMaxAura () {
            return maxAura;
        }

        @Override
        public double getMinMagicule () {
            return minMagicule;
        }

        public double getMaxMagicule () {
            return maxMagicule;
        }

        @Override
        public double getSize () {
            return size;
        }

        @Override
        public double getMaxHealth () {
            return maxHealth;
        }

        public double getMaxSpiritualHealth() {
            return maxSpiritualHealth;
        }

        @Override
        public double getAttack () {
            return attack;
        }

        public double getAttackSpeed () {
            return attackSpeed;
        }

        public double getKnockbackResistance () {
            return knockbackResistance;
        }

        public double getMovementSpeed () {
            return movementSpeed;
        }

        public double getSwimSpeed () {
            return swimSpeed;
        }
    }

    /**
     * The config for the first ascension race stats.
     */
    public static class FirstAscension extends RaceConfig.Default {
        /**
         * The first tier's minimum aura is 25 times the base (125000 / 5000), and the minimum
         * doubles each tier after: 250000, 500000, 1000000. Max stays about 1.33 times min (166250
         * / 125000 = 1.33).
         */
        public double minAura = 125000;
        public double maxAura = 166250;
        public double minMagicule = 125000;
        public double maxMagicule = 166250;

        public double size = 0;

        /**
         * Health runs 10, 20, 50, 100, 400 across the tiers. The step into the last tier,
         * fourfold, is the largest.
         */
        public double maxHealth = 20;
        public double maxSpiritualHealth = 80;

        public double attack = 1;
        public double attackSpeed = 0.25;
        public double knockbackResistance = 0;
        public double movementSpeed = 0.03;
        public double swimSpeed = 0;

        @Override
        public double getMinAura () {
            return minAura;
        }

        public double getMaxAura () {
            return maxAura;
        }

        @Override
        public double getMinMagicule () {
            return minMagicule;
        }

        public double getMaxMagicule () {
            return maxMagicule;
        }

        @Override
        public double getSize () {
            return size;
        }

        @Override
        public double getMaxHealth () {
            return maxHealth;
        }

        public double getMaxSpiritualHealth() {
            return maxSpiritualHealth;
        }

        @Override
        public double getAttack () {
            return attack;
        }

        public double getAttackSpeed () {
            return attackSpeed;
        }

        public double getKnockbackResistance () {
            return knockbackResistance;
        }

        public double getMovementSpeed () {
            return movementSpeed;
        }

        public double getSwimSpeed () {
            return swimSpeed;
        }
    }

    /**
     * The config for the second ascension race stats.
     */
    public static class SecondAscension extends RaceConfig.Default {
        /**
         * Both ranges here are exactly twice the first tier: 250000 = 2 × 125000 and 332500 = 2 ×
         * 166250.
         */
        public double minAura = 250000;
        public double maxAura = 332500;
        public double minMagicule = 250000;
        public double maxMagicule = 332500;

        public double size = 0;

        public double maxHealth = 50;
        public double maxSpiritualHealth = 200;

        public double attack = 1;
        public double attackSpeed = 0.3;
        public double knockbackResistance = 0;
        public double movementSpeed = 0.04;
        public double swimSpeed = 0;

        @Override
        public double getMinAura () {
            return minAura;
        }

        public double getMaxAura () {
            return maxAura;
        }

        @Override
        public double getMinMagicule () {
            return minMagicule;
        }

        public double getMaxMagicule () {
            return maxMagicule;
        }

        @Override
        public double getSize () {
            return size;
        }

        @Override
        public double getMaxHealth () {
            return maxHealth;
        }

        public double getMaxSpiritualHealth() {
            return maxSpiritualHealth;
        }

        @Override
        public double getAttack () {
            return attack;
        }

        public double getAttackSpeed () {
            return attackSpeed;
        }

        public double getKnockbackResistance () {
            return knockbackResistance;
        }

        public double getMovementSpeed () {
            return movementSpeed;
        }

        public double getSwimSpeed () {
            return swimSpeed;
        }
    }

    /**
     * The config for the third ascension race stats.
     */
    public static class ThirdAscension extends RaceConfig.Default {
        public double minAura = 500000;
        /**
         * 666666 / 500000 ≈ 1.3333, close to the 1.33 spread of the earlier tiers.
         */
        public double maxAura = 666666;
        public double minMagicule = 500000;
        public double maxMagicule = 666666;

        public double size = 0;

        public double maxHealth = 100;
        public double maxSpiritualHealth = 400;

        public double attack = 1.5;
        public double attackSpeed = 0.35;
        public double knockbackResistance = 0;
        public double movementSpeed = 0.05;
        public double swimSpeed = 0;

        @Override
        public double getMinAura () {
            return minAura;
        }

        public double getMaxAura () {
            return maxAura;
        }

        @Override
        public double getMinMagicule () {
            return minMagicule;
        }

        public double getMaxMagicule () {
            return maxMagicule;
        }

        @Override
        public double getSize () {
            return size;
        }

        @Override
        public double getMaxHealth () {
            return maxHealth;
        }

        public double getMaxSpiritualHealth() {
            return maxSpiritualHealth;
        }

        @Override
        public double getAttack () {
            return attack;
        }

        public double getAttackSpeed () {
            return attackSpeed;
        }

        public double getKnockbackResistance () {
            return knockbackResistance;
        }

        public double getMovementSpeed () {
            return movementSpeed;
        }

        public double getSwimSpeed () {
            return swimSpeed;
        }
    }

    /**
     * The config for the last ascension race stats.
     */
    public static class LastAscension extends RaceConfig.Default {
        /**
         * Min equals max here (1000000 each), so the two aura getters return the same number, as
         * do the two magicule getters.
         */
        public double minAura = 1000000;
        public double maxAura = 1000000;
        public double minMagicule = 1000000;
        public double maxMagicule = 1000000;

        public double size = 0;

        /**
         * Health here is 40 times the base tier's 10, and spiritual health of 1600 keeps the
         * fourfold ratio.
         */
        public double maxHealth = 400;
        public double maxSpiritualHealth = 1600;

        public double attack = 2;
        public double attackSpeed = 0.4;
        public double knockbackResistance = 0;
        public double movementSpeed = 0.06;
        public double swimSpeed = 0;

        @Override
        public double getMinAura () {
            return minAura;
        }

        public double getMaxAura () {
            return maxAura;
        }

        @Override
        public double getMinMagicule () {
            return minMagicule;
        }

        public double getMaxMagicule () {
            return maxMagicule;
        }

        @Override
        public double getSize () {
            return size;
        }

        @Override
        public double getMaxHealth () {
            return maxHealth;
        }

        public double getMaxSpiritualHealth() {
            return maxSpiritualHealth;
        }

        @Override
        public double getAttack () {
            return attack;
        }

        public double getAttackSpeed () {
            return attackSpeed;
        }

        public double getKnockbackResistance () {
            return knockbackResistance;
        }

        public double getMovementSpeed () {
            return movementSpeed;
        }

        /**
         * Returns 0 with these defaults, like the swim speed getter of every other tier in this
         * file.
         */
        public double getSwimSpeed () {
            return swimSpeed;
        }
    }
}
