/*
 * Holds tunable stat values for ten stages of one race: a base stage and four ascensions, plus a
 * parallel Berserker line with its own base and four ascensions. The outer config owns one
 * instance of each stage class, created when the outer object is built. Each stage extends
 * RaceConfig.Default and exposes its public fields through getters that return the stored value on
 * every call, with no arithmetic or range checks. No state is shared between stages; reading a
 * stage's stats means taking the matching field from this object and calling its getters.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

/**
 * Extends ManasConfig and adds only a file name and ten stage fields; every number lives in the
 * nested classes below.
 */
public class VladIIIConfig extends ManasConfig {

    /**
     * Returns the same constant on every call, independent of any field, so changing it does not
     * touch any value held in the stage objects.
     */
    public String getFileName(){
        return  "fate_tensura_addon-vlad_iii";
    }


    /**
     * Each field shares its name with its nested class. Inside an expression the simple name Base
     * resolves to this field rather than the type, so Base.minAura reads this instance's value,
     * while new Base() still names the class.
     */
    public Base Base = new Base();
    /**
     * The four normal ascension stages double their minimum aura and magicule at each step:
     * 125000, then 250000, then 500000, then 1000000 in LastAscension.
     */
    public FirstAscension FirstAscension = new FirstAscension();
    public SecondAscension SecondAscension = new SecondAscension();
    public ThirdAscension ThirdAscension = new ThirdAscension();
    public LastAscension LastAscension = new LastAscension();

    /**
     * The Berserker fields mirror the five normal ones stage for stage, with separate classes so
     * each line's numbers can be edited without touching the other.
     */
    public BerserkerBase BerserkerBase = new BerserkerBase();
    public BerserkerFirstAscension BerserkerFirstAscension = new BerserkerFirstAscension();
    public BerserkerSecondAscension BerserkerSecondAscension = new BerserkerSecondAscension();
    public BerserkerThirdAscension BerserkerThirdAscension = new BerserkerThirdAscension();
    public BerserkerLastAscension BerserkerLastAscension = new BerserkerLastAscension();

    /**
     * Base stage defaults: aura and magicule span 5000 to 6000, a ratio of 1.2, narrower than the
     * roughly 1.33 ratio used by the ascensions.
     */
    public static class Base extends RaceConfig.Default {
        public double minAura = 5000D;
        public double maxAura = 6000D;
        public double minMagicule = 5000D;
        public double maxMagicule = 6000D;
        /**
         * Size and the other zero-valued stats are returned unchanged by their getters; zero here
         * is a stored value, not an absent one.
         */
        public double size = 0.0D;
        public double maxHealth = 50.0D;
        public double maxSpiritualHealth = 200D;
        public double attack = 2.0D;
        /**
         * Attack speed and movement speed start negative in this stage and the getters pass the
         * sign through untouched. Across the five normal stages attack speed climbs from -0.20 to
         * 0.10 and movement speed from -0.01 to 0.03.
         */
        public double attackSpeed = -0.20D;
        public double knockbackResistance = 0.0D;
        public double movementSpeed = -0.01D;
        public double swimSpeed = 0.0D;

        @Override
        public double getMinAura() {
            return this.minAura;
        }

        /**
         * Returns the field as stored; nothing here compares it with minAura, so an edited pair
         * reaches callers exactly as written.
         */
        public double getMaxAura() {
            return this.maxAura;
        }

        @Override
        public double getMinMagicule() {
            return this.minMagicule;
        }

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

        /**
         * Spiritual health is four times max health in this stage (50 × 4 = 200), but that ratio
         * is not kept in later stages: 400 against 200 in the first ascension.
         */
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

        public double getMovementSpeed() {
            return this.movementSpeed;
        }

        public double getSwimSpeed() {
            return this.swimSpeed;
        }
    }

    /**
     * First ascension sets max aura and magicule to 1.33 times the minimum: 125000 × 1.33 =
     * 166250.
     */
    public static class FirstAscension extends RaceConfig.Default{

        public double minAura = 125000D;
        public double maxAura = 166250D;
        public double minMagicule = 125000D;
        public double maxMagicule = 166250D;
        public double size = 0.0D;
        /**
         * Max health and spiritual health are the same in both lines at every stage: 50, 200, 450,
         * 800, 1400 and 200, 400, 1800, 3200, 4800.
         */
        public double maxHealth = 200.0D;
        public double maxSpiritualHealth = 400D;
        public double attack = 2.5D;
        public double attackSpeed = -0.10D;
        public double knockbackResistance = 0.0D;
        public double movementSpeed = 0.0D;
        public double swimSpeed = 0.0D;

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

        public double getMaxMagicule() {
            return this.maxMagicule;
        }

        @Override
        public double getSize() {
            // Like every getter here, reads the field at call time, so a value changed on the
            // instance after construction is seen by the next call.
            return this.size;
        }

        @Override
        public double getMaxHealth() {
            return this.maxHealth;
        }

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

        public double getMovementSpeed() {
            return this.movementSpeed;
        }

        public double getSwimSpeed() {
            return this.swimSpeed;
        }
    }

    /**
     * Second ascension doubles both bounds of the first, and 250000 × 1.33 = 332500 keeps the same
     * ratio.
     */
    public static class SecondAscension extends RaceConfig.Default{
        public double minAura = 250000D;
        public double maxAura = 332500D;
        public double minMagicule = 250000D;
        public double maxMagicule = 332500D;
        public double size = 0.0D;
        public double maxHealth = 450.0D;
        public double maxSpiritualHealth = 1800D;
        public double attack = 3.0D;
        /**
         * Attack speed reaches 0.0 at this stage of the normal line, the point where it turns from
         * negative to positive.
         */
        public double attackSpeed = 0.0D;
        public double knockbackResistance = 0.0D;
        public double movementSpeed = 0.01D;
        public double swimSpeed = 0.0D;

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

        public double getMovementSpeed() {
            return this.movementSpeed;
        }

        public double getSwimSpeed() {
            return this.swimSpeed;
        }
    }

    /**
     * Third ascension caps at 666666 rather than 665000, so its ratio is 666666 / 500000 =
     * 1.333332 instead of the 1.33 of the two earlier ascensions.
     */
    public static class ThirdAscension extends RaceConfig.Default{
        public double minAura = 500000D;
        public double maxAura = 666666D;
        public double minMagicule = 500000D;
        public double maxMagicule = 666666D;
        public double size = 0.0D;
        public double maxHealth = 800.0D;
        public double maxSpiritualHealth = 3200D;
        public double attack = 3.5D;
        public double attackSpeed = 0.05D;
        public double knockbackResistance = 0.0D;
        public double movementSpeed = 0.02D;
        public double swimSpeed = 0.0D;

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

        public double getMovementSpeed() {
            return this.movementSpeed;
        }

        public double getSwimSpeed() {
            return this.swimSpeed;
        }
    }

    /**
     * Last ascension sets min and max to the same 1000000, leaving aura and magicule with a range
     * of zero width.
     */
    public static class LastAscension extends RaceConfig.Default{
        public double minAura = 1000000D;
        public double maxAura = 1000000D;
        public double minMagicule = 1000000D;
        public double maxMagicule = 1000000D;
        public double size = 0.0D;
        public double maxHealth = 1400.0D;
        public double maxSpiritualHealth = 4800D;
        /**
         * Attack rises by 0.5 per normal stage: 2.0, 2.5, 3.0, 3.5 and 4.0 here.
         */
        public double attack = 4.0D;
        public double attackSpeed = 0.1D;
        public double knockbackResistance = 0.0D;
        public double movementSpeed = 0.03D;
        public double swimSpeed = 0.0D;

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

        public double getMovementSpeed() {
            return this.movementSpeed;
        }

        public double getSwimSpeed() {
            return this.swimSpeed;
        }
    }

    /**
     * Berserker base has lower aura and magicule than Base (2000 to 3000, a ratio of 1.5) but
     * higher attack, attack speed and movement speed; health and spiritual health match Base.
     */
    public static class BerserkerBase extends RaceConfig.Default{
        public double minAura = 2000D;
        public double maxAura = 3000D;
        public double minMagicule = 2000D;
        public double maxMagicule = 3000D;
        public double size = 0.0D;
        public double maxHealth = 50.0D;
        public double maxSpiritualHealth = 200D;
        public double attack = 3.0D;
        /**
         * Berserker attack speed starts at 0.20 and rises by 0.05 per stage to 0.40, while
         * movement speed rises by 0.01 per stage from 0.02 to 0.06.
         */
        public double attackSpeed = 0.20D;
        public double knockbackResistance = 0.0D;
        public double movementSpeed = 0.02D;
        public double swimSpeed = 0.0D;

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

        public double getMovementSpeed() {
            return this.movementSpeed;
        }

        public double getSwimSpeed() {
            return this.swimSpeed;
        }
    }

    /**
     * From the first ascension on, each Berserker bound is 0.8 of the normal one at the same
     * stage: 125000 × 0.8 = 100000 and 166250 × 0.8 = 133000.
     */
    public static class BerserkerFirstAscension extends RaceConfig.Default{
        public double minAura = 100000D;
        public double maxAura = 133000D;
        public double minMagicule = 100000D;
        public double maxMagicule = 133000D;
        public double size = 0.0D;
        public double maxHealth = 200.0D;
        public double maxSpiritualHealth = 400D;
        /**
         * Berserker attack stays 1.0 above the normal line at each stage: 3.5 here against 2.5 in
         * FirstAscension, up to 5.0 against 4.0 in the last stage.
         */
        public double attack = 3.5D;
        public double attackSpeed = 0.25D;
        public double knockbackResistance = 0.0D;
        public double movementSpeed = 0.03D;
        public double swimSpeed = 0.0D;

        @Override
        public double getMinAura() {
            return this.minAura;
        }

        public double getMaxAura() {
            return this.maxAura;
        }

        /**
         * Aura and magicule bounds are equal in every stage, so the two getter pairs return the
         * same numbers unless one field is edited.
         */
        @Override
        public double getMinMagicule() {
            return this.minMagicule;
        }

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

        public double getMovementSpeed() {
            return this.movementSpeed;
        }

        public double getSwimSpeed() {
            return this.swimSpeed;
        }
    }

    /**
     * Second Berserker ascension: 250000 × 0.8 = 200000 and 332500 × 0.8 = 266000, again a 1.33
     * span.
     */
    public static class BerserkerSecondAscension extends RaceConfig.Default{
        public double minAura = 200000D;
        public double maxAura = 266000D;
        public double minMagicule = 200000D;
        public double maxMagicule = 266000D;
        public double size = 0.0D;
        public double maxHealth = 450.0D;
        public double maxSpiritualHealth = 1800D;
        public double attack = 4.0D;
        public double attackSpeed = 0.3D;
        public double knockbackResistance = 0.0D;
        public double movementSpeed = 0.04D;
        public double swimSpeed = 0.0D;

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

        public double getMovementSpeed() {
            return this.movementSpeed;
        }

        public double getSwimSpeed() {
            return this.swimSpeed;
        }
    }

    /**
     * 533333 is 666666 × 0.8 = 533332.8 rounded to the nearest whole number, so the 0.8 relation
     * with ThirdAscension holds only approximately, and the span here is 533333 / 400000 =
     * 1.3333325.
     */
    public static class BerserkerThirdAscension extends RaceConfig.Default{
        public double minAura = 400000D;
        public double maxAura = 533333D;
        public double minMagicule = 400000D;
        public double maxMagicule = 533333D;
        public double size = 0.0D;
        public double maxHealth = 800.0D;
        public double maxSpiritualHealth = 3200D;
        public double attack = 4.5D;
        public double attackSpeed = 0.35D;
        public double knockbackResistance = 0.0D;
        public double movementSpeed = 0.05D;
        public double swimSpeed = 0.0D;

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

        public double getMovementSpeed() {
            return this.movementSpeed;
        }

        public double getSwimSpeed() {
            return this.swimSpeed;
        }
    }

    /**
     * The last Berserker stage pins both bounds at 800000, 0.8 of the normal 1000000, giving a
     * zero-width range like LastAscension.
     */
    public static class BerserkerLastAscension extends RaceConfig.Default{
        public double minAura = 800000D;
        public double maxAura = 800000D;
        public double minMagicule = 800000D;
        public double maxMagicule = 800000D;
        public double size = 0.0D;
        /**
         * Max health 1400 and spiritual health 4800 equal LastAscension; only aura, magicule,
         * attack and the two speeds differ between the final stages of the two lines.
         */
        public double maxHealth = 1400.0D;
        public double maxSpiritualHealth = 4800D;
        public double attack = 5.0D;
        public double attackSpeed = 0.4D;
        public double knockbackResistance = 0.0D;
        public double movementSpeed = 0.06D;
        public double swimSpeed = 0.0D;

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

        public double getMovementSpeed() {
            return this.movementSpeed;
        }

        /**
         * Swim speed, knockback resistance and size are 0.0 in all ten stages as the defaults
         * stand, so these getters return zero for every stage until a field is changed.
         */
        public double getSwimSpeed() {
            return this.swimSpeed;
        }
    }
}
