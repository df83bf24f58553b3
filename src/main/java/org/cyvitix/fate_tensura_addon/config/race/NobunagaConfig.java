/*
 * Holds the tunable stat numbers for one race across five tiers, as a ManasConfig whose public
 * fields carry the defaults. Building the outer object creates one instance of each nested tier
 * class. Each tier class extends RaceConfig.Default and answers every getter straight from its own
 * public field, so whatever value a field holds is what the matching getter returns. The tiers
 * share no state: each has its own copy of every field, and all five use the same layout,
 * differing only in the numbers.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

public class NobunagaConfig extends ManasConfig {

    /**
     * Returns a fixed name that differs from the other race configs in this package; it takes no
     * input and never varies.
     */
    public String getFileName() {
        return "fate_tensura_addon-nobunaga";
    }

    /**
     * Each tier object is created in a field initializer, so none is null once the config exists.
     * The field shares its type's name, which Java allows because the name after new can only be a
     * type.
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
         * Aura and magicule are each stored as a separate min/max pair. Here each max is 1.5 times
         * its min (3000 / 2000), and every tier in this file keeps min at or below max.
         */
        public double minAura = 2000;
        public double maxAura = 3000;
        public double minMagicule = 2000;
        public double maxMagicule = 3000;

        /**
         * Size, knockback resistance and swim speed stay 0 in all five tiers of this file, so only
         * the other stats grow from tier to tier.
         */
        public double size = 0;

        /**
         * Spiritual health is four times health here (160 = 4 × 40), as it is in the second, third
         * and last tiers. The first tier pairs 320 with 200, a ratio of 1.6.
         */
        public double maxHealth = 40;
        public double maxSpiritualHealth = 160;

        /**
         * From base to last tier, attack rises by 0.5 per tier (1 to 3), attack speed by 0.05 (0.2
         * to 0.4) and movement speed by 0.01 (0.02 to 0.06).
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
         * Like every getter here, this reads the field on each call, so a value written to maxAura
         * after construction is what the next caller sees.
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
         * From here on, minimum aura and magicule double at each tier: 100000, 200000, 400000,
         * 800000. Max stays about 1.33 times min, for example 133000 / 100000 = 1.33.
         */
        public double minAura = 100000;
        public double maxAura = 133000;
        public double minMagicule = 100000;
        public double maxMagicule = 133000;

        public double size = 0;

        /**
         * Health runs 40, 200, 350, 600, 1000 across the tiers. The step into this tier is the
         * largest, five times the base 40.
         */
        public double maxHealth = 200;
        public double maxSpiritualHealth = 320;

        public double attack = 1.5;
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
         * Aura and magicule here are exactly double the first tier: 200000 = 2 × 100000 and 266000
         * = 2 × 133000.
         */
        public double minAura = 200000;
        public double maxAura = 266000;
        public double minMagicule = 200000;
        public double maxMagicule = 266000;

        public double size = 0;

        public double maxHealth = 350;
        public double maxSpiritualHealth = 1400;

        public double attack = 2;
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
        public double minAura = 400000;
        /**
         * 533333 / 400000 ≈ 1.3333, close to the 1.33 spread that the first two tiers use.
         */
        public double maxAura = 533333;
        public double minMagicule = 400000;
        public double maxMagicule = 533333;

        public double size = 0;

        public double maxHealth = 600;
        public double maxSpiritualHealth = 2400;

        public double attack = 2.5;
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
         * Min and max are equal here (800000 each), so the two aura getters return the same
         * number, as do the two magicule getters.
         */
        public double minAura = 800000;
        public double maxAura = 800000;
        public double minMagicule = 800000;
        public double maxMagicule = 800000;

        public double size = 0;

        /**
         * Health of 1000 is 25 times the base tier's 40, and spiritual health of 4000 keeps the
         * fourfold ratio.
         */
        public double maxHealth = 1000;
        public double maxSpiritualHealth = 4000;

        public double attack = 3;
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
         * Returns 0 with these defaults, as the swim speed getter does in every tier of this file.
         */
        public double getSwimSpeed () {
            return swimSpeed;
        }
    }
}
