/*
 * Defines the adjustable stats for one race in five tiers, Base to LastAscension, under the
 * ManasConfig name returned by getFileName. Construction builds one object per tier. Each tier
 * class extends RaceConfig.Default, keeps its numbers in public double fields and overrides the
 * getters to return those fields unchanged. Nothing is derived at runtime, so any relation between
 * values holds only because the defaults were written that way. One example is the minimum aura
 * doubling from 87500 to 700000. Compared with the other two configs here, this race starts with
 * higher health and attack but lower attack and movement speeds.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

public class TakedaConfig extends ManasConfig {

    /**
     * Constant name supplied to ManasConfig. It differs from the names returned by the other
     * config classes in this package.
     */
    public String getFileName() {
        return "fate_tensura_addon-takeda";
    }

    /**
     * The tier fields are public and not final, so code holding this config can replace a whole
     * tier object as well as edit its fields.
     */
    public TakedaConfig.Base Base = new TakedaConfig.Base();
    public TakedaConfig.FirstAscension FirstAscension = new TakedaConfig.FirstAscension();
    public TakedaConfig.SecondAscension SecondAscension = new TakedaConfig.SecondAscension();
    public TakedaConfig.ThirdAscension ThirdAscension = new TakedaConfig.ThirdAscension();
    public TakedaConfig.LastAscension LastAscension = new TakedaConfig.LastAscension();

    /**
     * Aura and magicule range from 1000 to 2000 here. That spread is twice the minimum, wider in
     * ratio than any later tier (1.33 or 4/3, then none).
     */
    public static class Base extends RaceConfig.Default {
        public double minAura = 1000.0D;
        public double maxAura = 2000.0D;
        public double minMagicule = 1000.0D;
        public double maxMagicule = 2000.0D;
        /**
         * size, knockbackResistance and swimSpeed stay 0.0 in every tier of this race.
         */
        public double size = 0.0D;
        /**
         * Max health and spiritual health are set independently, so their ratio varies. It is 4:1
         * in Base (45/180), SecondAscension (400/1600) and ThirdAscension (700/2800), 1.44 in
         * FirstAscension (250/360) and about 3.67 in LastAscension (1200/4400).
         */
        public double maxHealth = 45.0D;
        public double maxSpiritualHealth = 180.0D;
        /**
         * attack climbs by 0.5 per tier, from 2.5 to 4.5. attackSpeed climbs by 0.05, from 0.3 to
         * 0.5, and movementSpeed by 0.01, from 0.03 to 0.07.
         */
        public double attack = 2.5D;
        public double attackSpeed = 0.3D;
        public double knockbackResistance = 0.0D;
        public double movementSpeed = 0.03D;
        public double swimSpeed = 0.0D;

        /**
         * Adds nothing to the field initialisers, so a fresh Base always starts from the numbers
         * above.
         */
        public Base() {
        }

        /**
         * Each getter returns its field directly with no clamping, so a negative value or a
         * reversed min/max pair reaches callers as written.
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
     * maxAura comes from 87500 × 1.33 = 116375. SecondAscension repeats the factor with 175000 ×
     * 1.33 = 232750.
     */
    public static class FirstAscension extends RaceConfig.Default {
        public double minAura = 87500.0D;
        public double maxAura = 116375.0D;
        public double minMagicule = 87500.0D;
        public double maxMagicule = 116375.0D;
        public double size = 0.0D;
        /**
         * maxHealth rises from Base's 45 to 250, while spiritual health only doubles, from 180 to
         * 360.
         */
        public double maxHealth = 250.0D;
        public double maxSpiritualHealth = 360.0D;
        public double attack = 3.0D;
        public double attackSpeed = 0.35D;
        public double knockbackResistance = 0.0D;
        public double movementSpeed = 0.04D;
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
     * Doubles FirstAscension's minimum to 175000. Spiritual health is back at four times max
     * health: 400 × 4 = 1600.
     */
    public static class SecondAscension extends RaceConfig.Default {
        public double minAura = 175000.0D;
        public double maxAura = 232750.0D;
        public double minMagicule = 175000.0D;
        public double maxMagicule = 232750.0D;
        public double size = 0.0D;
        public double maxHealth = 400.0D;
        public double maxSpiritualHealth = 1600.0D;
        public double attack = 3.5D;
        public double attackSpeed = 0.4D;
        public double knockbackResistance = 0.0D;
        public double movementSpeed = 0.05D;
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
     * 466666 matches 350000 × 4/3 (466666.67) without the fraction. It does not follow the 1.33
     * factor of the two tiers before, which would give 465500.
     */
    public static class ThirdAscension extends RaceConfig.Default {
        public double minAura = 350000.0D;
        public double maxAura = 466666.0D;
        public double minMagicule = 350000.0D;
        public double maxMagicule = 466666.0D;
        public double size = 0.0D;
        public double maxHealth = 700.0D;
        public double maxSpiritualHealth = 2800.0D;
        /**
         * attack reaches 4.0, the fourth 0.5 step from Base's 2.5.
         */
        public double attack = 4.0D;
        public double attackSpeed = 0.45D;
        public double knockbackResistance = 0.0D;
        public double movementSpeed = 0.06D;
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
     * Minimum equals maximum at 700000, twice ThirdAscension's 350000, so no aura or magicule
     * range remains.
     */
    public static class LastAscension extends RaceConfig.Default {
        public double minAura = 700000.0D;
        public double maxAura = 700000.0D;
        public double minMagicule = 700000.0D;
        public double maxMagicule = 700000.0D;
        public double size = 0.0D;
        /**
         * maxHealth 1200 is the largest step in this race (+500 from 700).
         */
        public double maxHealth = 1200.0D;
        public double maxSpiritualHealth = 4400.0D;
        public double attack = 4.5D;
        public double attackSpeed = 0.5D;
        public double knockbackResistance = 0.0D;
        public double movementSpeed = 0.07D;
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
         * Final attackSpeed of 0.5, the top of the 0.05-step progression that began at 0.3 in
         * Base.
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
