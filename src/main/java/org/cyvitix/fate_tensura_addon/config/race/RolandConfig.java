/*
 * Keeps one race's stat defaults as a ManasConfig with five tier objects, each a
 * RaceConfig.Default subclass built when the outer config is constructed. A tier's getters return
 * its own public fields unchanged, so each stat is read from exactly one field. No tier reads
 * another's values. All five have the same fields and getters, and only the numbers assigned to
 * them differ.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

public class RolandConfig extends ManasConfig {

    /**
     * Yields a constant name that is distinct from the other race configs in this package; nothing
     * about it depends on state.
     */
    public String getFileName() {
        return "fate_tensura_addon-roland";
    }

    /**
     * All five tier objects come from field initializers, so each field is non-null once the
     * config is built. The field reuses its type's name, which compiles because the token after
     * new is always resolved as a type.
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
         * The base ranges run from 500 to 700, a ratio of 1.4, which is much lower than any later
         * tier. Every tier in this file keeps min at or below max.
         */
        public double minAura = 500;
        public double maxAura = 700;
        public double minMagicule = 500;
        public double maxMagicule = 700;

        /**
         * Size, knockback resistance and swim speed are 0 in each of the five tiers here.
         */
        public double size = 0;

        /**
         * Spiritual health is 4 × health in this, the second and the third tiers (320/80,
         * 2200/550, 3600/900). The first tier gives 440/250 = 1.76, and the last 5200/1600 = 3.25.
         */
        public double maxHealth = 80;
        public double maxSpiritualHealth = 320;

        /**
         * Attack climbs 0.5 per tier (3 to 5), attack speed 0.05 per tier (0.4 to 0.6) and
         * movement speed 0.01 per tier (0.04 to 0.08).
         */
        public double attack = 3;
        public double attackSpeed = 0.4;
        public double knockbackResistance = 0;
        public double movementSpeed = 0.04;
        public double swimSpeed = 0;

        @Override
        public double getMinAura () {
            return minAura;
        }

        /**
         * Each getter reads its field at call time, so later assignments to the field are what
         * callers get.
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
         * The first tier's minimum is 150 times the base (75000 / 500), then it doubles per tier:
         * 150000, 300000, 600000. Max stays about 1.33 times min (99750 / 75000 = 1.33).
         */
        public double minAura = 75000;
        public double maxAura = 99750;
        public double minMagicule = 75000;
        public double maxMagicule = 99750;

        public double size = 0;

        /**
         * Health runs 80, 250, 550, 900, 1600 across the tiers, with every step at least 300.
         */
        public double maxHealth = 250;
        public double maxSpiritualHealth = 440;

        public double attack = 3.5;
        public double attackSpeed = 0.45;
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
     * The config for the second ascension race stats.
     */
    public static class SecondAscension extends RaceConfig.Default {
        /**
         * Both ranges are exactly double the first tier: 150000 = 2 × 75000 and 199500 = 2 ×
         * 99750.
         */
        public double minAura = 150000;
        public double maxAura = 199500;
        public double minMagicule = 150000;
        public double maxMagicule = 199500;

        public double size = 0;

        public double maxHealth = 550;
        public double maxSpiritualHealth = 2200;

        public double attack = 4;
        public double attackSpeed = 0.5;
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

        public double getSwimSpeed () {
            return swimSpeed;
        }
    }

    /**
     * The config for the third ascension race stats.
     */
    public static class ThirdAscension extends RaceConfig.Default {
        public double minAura = 300000;
        /**
         * 400000 / 300000 ≈ 1.3333, close to the 1.33 spread of the earlier tiers.
         */
        public double maxAura = 400000;
        public double minMagicule = 300000;
        public double maxMagicule = 400000;

        public double size = 0;

        public double maxHealth = 900;
        public double maxSpiritualHealth = 3600;

        public double attack = 4.5;
        public double attackSpeed = 0.55;
        public double knockbackResistance = 0;
        public double movementSpeed = 0.07;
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
         * Min equals max here (600000 each), so the paired aura getters agree, as do the paired
         * magicule getters.
         */
        public double minAura = 600000;
        public double maxAura = 600000;
        public double minMagicule = 600000;
        public double maxMagicule = 600000;

        public double size = 0;

        /**
         * Health of 1600 is 20 times the base 80, while spiritual health is 3.25 times health
         * rather than the 4 used by three other tiers.
         */
        public double maxHealth = 1600;
        public double maxSpiritualHealth = 5200;

        public double attack = 5;
        public double attackSpeed = 0.6;
        public double knockbackResistance = 0;
        public double movementSpeed = 0.08;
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
         * Returns 0 with these defaults, matching every other tier of this file.
         */
        public double getSwimSpeed () {
            return swimSpeed;
        }
    }
}
