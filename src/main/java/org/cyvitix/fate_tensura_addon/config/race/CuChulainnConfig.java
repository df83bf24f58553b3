/*
 * Holds the tunable stats for one race in thirteen blocks: a base block plus four stages each for
 * the Lancer, Caster and Berserker lines. Each nested class extends RaceConfig.Default and
 * overrides its getters to return public fields, so a caller reads whatever those fields hold at
 * call time, starting from the initializers below. The outer class keeps one instance of each
 * block in a public field and reports a fixed name through getFileName. Within each line, minimum
 * aura and magicule double from stage to stage, and the last stage sets minimum and maximum to the
 * same value.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

public class CuChulainnConfig extends ManasConfig {

    /**
     * Returns a constant, so every instance of this config reports the same name whatever its
     * block fields hold.
     */
    public String getFileName() {
        return "fate_tensura_addon-cu_chulainn"; 
    }
    /**
     * Each block is created when the outer config is constructed and held in a public non-final
     * field, so a caller can replace a whole block as well as edit its values. The field has the
     * same name as its type; in instance code of this class an expression such as Base.minAura
     * resolves Base to this field, because Java prefers a variable over a type of the same simple
     * name.
     */
    public Base Base = new Base();

    /**
     * Lancer stages run First, Second, Third, Last, with minimum aura and magicule of 75000,
     * 150000, 300000 and 600000, each double the one before.
     */
    public LancerFirst LancerFirst = new LancerFirst();
    
    public LancerSecond LancerSecond = new LancerSecond();

    public LancerThird LancerThird = new LancerThird();

    public LancerLast LancerLast = new LancerLast();

    /**
     * Caster stages start higher on aura and magicule than the other two lines (100000 against
     * 75000) and double the same way, ending at 800000.
     */
    public CasterFirst CasterFirst = new CasterFirst();
    
    public CasterSecond CasterSecond = new CasterSecond();

    public CasterThird CasterThird = new CasterThird();

    public CasterLast CasterLast = new CasterLast();

    /**
     * Berserker stages use the Lancer aura and magicule numbers stage for stage but carry more
     * health and attack, for example 250 health at the first stage against 100.
     */
    public BerserkerFirst BerserkerFirst = new BerserkerFirst();

    public BerserkerSecond BerserkerSecond = new BerserkerSecond();

    public BerserkerThird BerserkerThird = new BerserkerThird();

    public BerserkerLast BerserkerLast = new BerserkerLast();


    /**
     * Starting stat block, far below every stage: 500 to 700 aura and magicule against at least
     * 75000 in any First stage. Like every block here, its getters read plain public fields, so a
     * value written to an instance after construction is returned by the next getter call. These
     * fields are assigned only after the RaceConfig.Default constructor returns, so a getter
     * called from inside that constructor would still see 0.0.
     */
    public static class Base extends RaceConfig.Default {
        @Override
        public double getMinAura() {
            return minAura;
        }
        /**
         * Minimum and maximum aura equal minimum and maximum magicule in this block and in every
         * other block of this class.
         */
        public double minAura = 500.0;
        
        public double getMaxAura() {
            return maxAura;
        }
        /**
         * maxAura is 1.4 times minAura here (700 / 500); the stage blocks use a ratio of 1.33, 4/3
         * or 1.
         */
        public double maxAura = 700.0;

        @Override
        public double getMinMagicule() {
            return minMagicule;
        }
        public double minMagicule = 500.0;

        @Override
        public double getMaxMagicule() {
            return maxMagicule;
        }
        public double maxMagicule = 700.0;

        @Override
        public double getSize() {
            return size;
        }
        /**
         * Size, knockback resistance and swim speed are 0.0 in every block of this class, so each
         * block has its own copy to change independently.
         */
        public double size = 0.0;

        @Override
        public double getMaxHealth() {
            return maxHealth;
        }
        /**
         * maxSpiritualHealth is four times maxHealth here (30 × 4 = 120), a ratio most blocks
         * keep.
         */
        public double maxHealth = 30.0;

        @Override
        public double getMaxSpiritualHealth() {
            return maxSpiritualHealth;
        }
        public double maxSpiritualHealth = 120.0;

        @Override
        public double getAttack() {
            return attack;
        }
        /**
         * The int literal 2 widens to 2.0 on assignment; the same holds for the other whole-number
         * attack values below.
         */
        public double attack = 2;

        public double getAttackSpeed(){
            return attackSpeed;
        }
        public double attackSpeed = 0.6;

        @Override
        public double getMovementSpeed(){
            return movementSpeed;
        }
        public double movementSpeed = 0.06;

        public double getKnockbackResistance(){
            return knockbackResistance;
        }
        public double knockbackResistance = 0.0;

        public double getSwimSpeed(){
            return swimSpeed;
        }
        public double swimSpeed = 0.0;
        
    }

    /**
     * First Lancer stage. Each maximum is 1.33 times its minimum: 75000 × 1.33 = 99750 for both
     * aura and magicule.
     */
    public static class LancerFirst extends RaceConfig.Default {
        @Override
        public double getMinAura() {
            return minAura;
        }
        public double minAura = 75000.0;
        
        public double getMaxAura() {
            return maxAura;
        }
        /**
         * Each Lancer stage's maximum stays below the next stage's minimum: 99750 < 150000, 199500
         * < 300000 and 400000 < 600000, so the stage ranges do not overlap.
         */
        public double maxAura = 99750.0;

        @Override
        public double getMinMagicule() {
            return minMagicule;
        }
        public double minMagicule = 75000.0;

        @Override
        public double getMaxMagicule() {
            return maxMagicule;
        }
        public double maxMagicule = 99750.0;

        @Override
        public double getSize() {
            return size;
        }
        public double size = 0.0;

        @Override
        public double getMaxHealth() {
            return maxHealth;
        }
        /**
         * Health 100 with spiritual health 400 keeps the four-to-one ratio of the base block.
         */
        public double maxHealth = 100.0;

        @Override
        public double getMaxSpiritualHealth() {
            return maxSpiritualHealth;
        }
        public double maxSpiritualHealth = 400.0;

        @Override
        public double getAttack() {
            return attack;
        }
        /**
         * Across Lancer stages attack climbs by 0.5 (2.5, 3, 3.5, 4), attack speed by 0.05 (0.65
         * to 0.8) and movement speed by 0.01 (0.07 to 0.10).
         */
        public double attack = 2.5;

        public double getAttackSpeed(){
            return attackSpeed;
        }
        public double attackSpeed = 0.65;

        @Override
        public double getMovementSpeed(){
            return movementSpeed;
        }
        public double movementSpeed = 0.07;

        public double getKnockbackResistance(){
            return knockbackResistance;
        }
        public double knockbackResistance = 0.0;

        public double getSwimSpeed(){
            return swimSpeed;
        }
        public double swimSpeed = 0.0;
        
    }

    /**
     * Second Lancer stage: the minimums double the first stage's 75000 to 150000, and 150000 ×
     * 1.33 = 199500 gives the maximums.
     */
    public static class LancerSecond extends RaceConfig.Default {
        @Override
        public double getMinAura() {
            return minAura;
        }
        public double minAura = 150000.0;
        
        public double getMaxAura() {
            return maxAura;
        }
        public double maxAura = 199500.0;

        @Override
        public double getMinMagicule() {
            return minMagicule;
        }
        public double minMagicule = 150000.0;

        @Override
        public double getMaxMagicule() {
            return maxMagicule;
        }
        public double maxMagicule = 199500.0;

        @Override
        public double getSize() {
            return size;
        }
        public double size = 0.0;

        @Override
        public double getMaxHealth() {
            return maxHealth;
        }
        /**
         * Health rises from 100 to 250 and spiritual health from 400 to 1000, still four to one.
         */
        public double maxHealth = 250.0;

        @Override
        public double getMaxSpiritualHealth() {
            return maxSpiritualHealth;
        }
        public double maxSpiritualHealth = 1000.0;

        @Override
        public double getAttack() {
            return attack;
        }
        public double attack = 3;

        public double getAttackSpeed(){
            return attackSpeed;
        }
        public double attackSpeed = 0.7;

        @Override
        public double getMovementSpeed(){
            return movementSpeed;
        }
        public double movementSpeed = 0.08;

        public double getKnockbackResistance(){
            return knockbackResistance;
        }
        public double knockbackResistance = 0.0;

        public double getSwimSpeed(){
            return swimSpeed;
        }
        public double swimSpeed = 0.0;
    }

    /**
     * Third Lancer stage: its maximum of 400000 is 300000 × 4/3, a ratio of 1.333... rather than
     * the 1.33 of the first two stages.
     */
    public static class LancerThird extends RaceConfig.Default {
        @Override
        public double getMinAura() {
            return minAura;
        }
        public double minAura = 300000.0;
        
        public double getMaxAura() {
            return maxAura;
        }
        public double maxAura = 400000.0;

        @Override
        public double getMinMagicule() {
            return minMagicule;
        }
        public double minMagicule = 300000.0;

        @Override
        public double getMaxMagicule() {
            return maxMagicule;
        }
        public double maxMagicule = 400000.0;

        @Override
        public double getSize() {
            return size;
        }
        public double size = 0.0;

        @Override
        public double getMaxHealth() {
            return maxHealth;
        }
        /**
         * Health 400 and spiritual health 1600 stay four to one.
         */
        public double maxHealth = 400.0;

        @Override
        public double getMaxSpiritualHealth() {
            return maxSpiritualHealth;
        }
        public double maxSpiritualHealth = 1600.0;

        @Override
        public double getAttack() {
            return attack;
        }
        public double attack = 3.5;

        public double getAttackSpeed(){
            return attackSpeed;
        }
        public double attackSpeed = 0.75;

        @Override
        public double getMovementSpeed(){
            return movementSpeed;
        }
        public double movementSpeed = 0.09;

        public double getKnockbackResistance(){
            return knockbackResistance;
        }
        public double knockbackResistance = 0.0;

        public double getSwimSpeed(){
            return swimSpeed;
        }
        public double swimSpeed = 0.0;
    }

    /**
     * Last Lancer stage: minimum and maximum are both 600000, so the range has no width and each
     * pair of getters returns one fixed value.
     */
    public static class LancerLast extends RaceConfig.Default {
        @Override
        public double getMinAura() {
            return minAura;
        }
        public double minAura = 600000.0;
        
        public double getMaxAura() {
            return maxAura;
        }
        public double maxAura = 600000.0;

        @Override
        public double getMinMagicule() {
            return minMagicule;
        }
        public double minMagicule = 600000.0;

        @Override
        public double getMaxMagicule() {
            return maxMagicule;
        }
        public double maxMagicule = 600000.0;

        @Override
        public double getSize() {
            return size;
        }
        public double size = 0.0;

        @Override
        public double getMaxHealth() {
            return maxHealth;
        }
        /**
         * Health doubles from the third stage's 400 to 800, and spiritual health from 1600 to
         * 3200.
         */
        public double maxHealth = 800.0;

        @Override
        public double getMaxSpiritualHealth() {
            return maxSpiritualHealth;
        }
        public double maxSpiritualHealth = 3200.0;

        @Override
        public double getAttack() {
            return attack;
        }
        public double attack = 4;

        public double getAttackSpeed(){
            return attackSpeed;
        }
        public double attackSpeed = 0.8;

        @Override
        public double getMovementSpeed(){
            return movementSpeed;
        }
        public double movementSpeed = 0.10;

        public double getKnockbackResistance(){
            return knockbackResistance;
        }
        public double knockbackResistance = 0.0;

        public double getSwimSpeed(){
            return swimSpeed;
        }
        public double swimSpeed = 0.0;
    }


    /**
     * First Caster stage: 100000 × 1.33 = 133000 for the maximums. Its health of 40 is well below
     * the 100 of the first Lancer stage.
     */
    public static class CasterFirst extends RaceConfig.Default {
        @Override
        public double getMinAura() {
            return minAura;
        }
        public double minAura = 100000.0;
        
        public double getMaxAura() {
            return maxAura;
        }
        public double maxAura = 133000.0;

        @Override
        public double getMinMagicule() {
            return minMagicule;
        }
        public double minMagicule = 100000.0;

        @Override
        public double getMaxMagicule() {
            return maxMagicule;
        }
        public double maxMagicule = 133000.0;

        @Override
        public double getSize() {
            return size;
        }
        public double size = 0.0;

        @Override
        public double getMaxHealth() {
            return maxHealth;
        }
        /**
         * 40 health and 160 spiritual health keep four to one.
         */
        public double maxHealth = 40.0;

        @Override
        public double getMaxSpiritualHealth() {
            return maxSpiritualHealth;
        }
        public double maxSpiritualHealth = 160.0;

        @Override
        public double getAttack() {
            return attack;
        }
        /**
         * Attack stays at 1 through every Caster stage, while attack speed rises by 0.05 (0.25 to
         * 0.4) and movement speed by 0.01 (0.03 to 0.06).
         */
        public double attack = 1;

        public double getAttackSpeed(){
            return attackSpeed;
        }
        public double attackSpeed = 0.25;

        @Override
        public double getMovementSpeed(){
            return movementSpeed;
        }
        public double movementSpeed = 0.03;

        public double getKnockbackResistance(){
            return knockbackResistance;
        }
        public double knockbackResistance = 0.0;

        public double getSwimSpeed(){
            return swimSpeed;
        }
        public double swimSpeed = 0.0;
    }

    /**
     * Second Caster stage: the minimums double to 200000, and 200000 × 1.33 = 266000 gives the
     * maximums.
     */
    public static class CasterSecond extends RaceConfig.Default {
        @Override
        public double getMinAura() {
            return minAura;
        }
        public double minAura = 200000.0;
        
        public double getMaxAura() {
            return maxAura;
        }
        public double maxAura = 266000.0;

        @Override
        public double getMinMagicule() {
            return minMagicule;
        }
        public double minMagicule = 200000.0;

        @Override
        public double getMaxMagicule() {
            return maxMagicule;
        }
        public double maxMagicule = 266000.0;

        @Override
        public double getSize() {
            return size;
        }
        public double size = 0.0;

        @Override
        public double getMaxHealth() {
            return maxHealth;
        }
        /**
         * Health jumps from 40 to 150; spiritual health of 600 is again four times it.
         */
        public double maxHealth = 150.0;

        @Override
        public double getMaxSpiritualHealth() {
            return maxSpiritualHealth;
        }
        public double maxSpiritualHealth = 600.0;

        @Override
        public double getAttack() {
            return attack;
        }
        public double attack = 1;

        public double getAttackSpeed(){
            return attackSpeed;
        }
        public double attackSpeed = 0.3;

        @Override
        public double getMovementSpeed(){
            return movementSpeed;
        }
        public double movementSpeed = 0.04;

        public double getKnockbackResistance(){
            return knockbackResistance;
        }
        public double knockbackResistance = 0.0;

        public double getSwimSpeed(){
            return swimSpeed;
        }
        public double swimSpeed = 0.0;
    }

    /**
     * Third Caster stage: 533333 is 400000 × 4/3 = 533333.33 without the fraction, the same 4/3
     * ratio as the third Lancer stage.
     */
    public static class CasterThird extends RaceConfig.Default {
        @Override
        public double getMinAura() {
            return minAura;
        }
        public double minAura = 400000.0;
        
        public double getMaxAura() {
            return maxAura;
        }
        public double maxAura = 533333.0;

        @Override
        public double getMinMagicule() {
            return minMagicule;
        }
        public double minMagicule = 400000.0;

        @Override
        public double getMaxMagicule() {
            return maxMagicule;
        }
        public double maxMagicule = 533333.0;

        @Override
        public double getSize() {
            return size;
        }
        public double size = 0.0;

        @Override
        public double getMaxHealth() {
            return maxHealth;
        }
        /**
         * Health grows only from 150 to 200 here, and spiritual health from 600 to 800.
         */
        public double maxHealth = 200.0;

        @Override
        public double getMaxSpiritualHealth() {
            return maxSpiritualHealth;
        }
        public double maxSpiritualHealth = 800.0;

        @Override
        public double getAttack() {
            return attack;
        }
        public double attack = 1;

        public double getAttackSpeed(){
            return attackSpeed;
        }
        public double attackSpeed = 0.35;

        @Override
        public double getMovementSpeed(){
            return movementSpeed;
        }
        public double movementSpeed = 0.05;

        public double getKnockbackResistance(){
            return knockbackResistance;
        }
        public double knockbackResistance = 0.0;

        public double getSwimSpeed(){
            return swimSpeed;
        }
        public double swimSpeed = 0.0;
    }

    /**
     * Last Caster stage: aura and magicule are fixed at 800000, double the third stage's minimum
     * of 400000 and above its maximum of 533333.
     */
    public static class CasterLast extends RaceConfig.Default {
        @Override
        public double getMinAura() {
            return minAura;
        }
        public double minAura = 800000.0;
        
        public double getMaxAura() {
            return maxAura;
        }
        public double maxAura = 800000.0;

        @Override
        public double getMinMagicule() {
            return minMagicule;
        }
        public double minMagicule = 800000.0;

        @Override
        public double getMaxMagicule() {
            return maxMagicule;
        }
        public double maxMagicule = 800000.0;

        @Override
        public double getSize() {
            return size;
        }
        public double size = 0.0;

        @Override
        public double getMaxHealth() {
            return maxHealth;
        }
        /**
         * Health triples from 200 to 600 at this stage, with spiritual health following at 2400.
         */
        public double maxHealth = 600.0;

        @Override
        public double getMaxSpiritualHealth() {
            return maxSpiritualHealth;
        }
        public double maxSpiritualHealth = 2400.0;

        @Override
        public double getAttack() {
            return attack;
        }
        public double attack = 1;

        public double getAttackSpeed(){
            return attackSpeed;
        }
        public double attackSpeed = 0.4;

        @Override
        public double getMovementSpeed(){
            return movementSpeed;
        }
        /**
         * Movement speed of 0.06 here equals the base block's value and is the highest of any
         * Caster stage.
         */
        public double movementSpeed = 0.06;

        public double getKnockbackResistance(){
            return knockbackResistance;
        }
        public double knockbackResistance = 0.0;

        public double getSwimSpeed(){
            return swimSpeed;
        }
        public double swimSpeed = 0.0;
    }

    /**
     * First Berserker stage: the same 75000 to 99750 range as the first Lancer stage.
     */
    public static class BerserkerFirst extends RaceConfig.Default {
        @Override
        public double getMinAura() {
            return minAura;
        }
        public double minAura = 75000.0;
        
        public double getMaxAura() {
            return maxAura;
        }
        public double maxAura = 99750.0;

        @Override
        public double getMinMagicule() {
            return minMagicule;
        }
        public double minMagicule = 75000.0;

        @Override
        public double getMaxMagicule() {
            return maxMagicule;
        }
        public double maxMagicule = 99750.0;

        @Override
        public double getSize() {
            return size;
        }
        public double size = 0.0;

        @Override
        public double getMaxHealth() {
            return maxHealth;
        }
        public double maxHealth = 250.0;

        @Override
        public double getMaxSpiritualHealth() {
            return maxSpiritualHealth;
        }
        /**
         * Spiritual health of 360 is not four times the 250 health, unlike the first stages of the
         * other two lines (400 for 100 and 160 for 40).
         */
        public double maxSpiritualHealth = 360.0;

        @Override
        public double getAttack() {
            return attack;
        }
        /**
         * Attack climbs 3.5, 4, 4.5, 5 across Berserker stages and attack speed 0.75 to 0.9, each
         * 1.0 and 0.1 above the matching Lancer stage.
         */
        public double attack = 3.5;

        public double getAttackSpeed(){
            return attackSpeed;
        }
        public double attackSpeed = 0.75;

        @Override
        public double getMovementSpeed(){
            return movementSpeed;
        }
        public double movementSpeed = 0.08;

        public double getKnockbackResistance(){
            return knockbackResistance;
        }
        public double knockbackResistance = 0.0;

        public double getSwimSpeed(){
            return swimSpeed;
        }
        public double swimSpeed = 0.0;
    }

    /**
     * Second Berserker stage: range 150000 to 199500, as in the second Lancer stage.
     */
    public static class BerserkerSecond extends RaceConfig.Default {
        @Override
        public double getMinAura() {
            return minAura;
        }
        public double minAura = 150000.0;
        
        public double getMaxAura() {
            return maxAura;
        }
        public double maxAura = 199500.0;

        @Override
        public double getMinMagicule() {
            return minMagicule;
        }
        public double minMagicule = 150000.0;

        @Override
        public double getMaxMagicule() {
            return maxMagicule;
        }
        public double maxMagicule = 199500.0;

        @Override
        public double getSize() {
            return size;
        }
        public double size = 0.0;

        @Override
        public double getMaxHealth() {
            return maxHealth;
        }
        /**
         * 400 health with 1600 spiritual health returns to the four-to-one ratio.
         */
        public double maxHealth = 400.0;

        @Override
        public double getMaxSpiritualHealth() {
            return maxSpiritualHealth;
        }
        public double maxSpiritualHealth = 1600.0;

        @Override
        public double getAttack() {
            return attack;
        }
        public double attack = 4;

        public double getAttackSpeed(){
            return attackSpeed;
        }
        public double attackSpeed = 0.8;

        @Override
        public double getMovementSpeed(){
            return movementSpeed;
        }
        public double movementSpeed = 0.09;

        public double getKnockbackResistance(){
            return knockbackResistance;
        }
        public double knockbackResistance = 0.0;

        public double getSwimSpeed(){
            return swimSpeed;
        }
        public double swimSpeed = 0.0;
    }

    /**
     * Third Berserker stage: the same 300000 to 400000 range as the third Lancer stage.
     */
    public static class BerserkerThird extends RaceConfig.Default {
        @Override
        public double getMinAura() {
            return minAura;
        }
        public double minAura = 300000.0;
        
        public double getMaxAura() {
            return maxAura;
        }
        public double maxAura = 400000.0;

        @Override
        public double getMinMagicule() {
            return minMagicule;
        }
        public double minMagicule = 300000.0;

        @Override
        public double getMaxMagicule() {
            return maxMagicule;
        }
        public double maxMagicule = 400000.0;

        @Override
        public double getSize() {
            return size;
        }
        public double size = 0.0;

        @Override
        public double getMaxHealth() {
            return maxHealth;
        }
        /**
         * 700 health and 2800 spiritual health, four to one.
         */
        public double maxHealth = 700.0;

        @Override
        public double getMaxSpiritualHealth() {
            return maxSpiritualHealth;
        }
        public double maxSpiritualHealth = 2800.0;

        @Override
        public double getAttack() {
            return attack;
        }
        public double attack = 4.5;

        public double getAttackSpeed(){
            return attackSpeed;
        }
        public double attackSpeed = 0.85;

        @Override
        public double getMovementSpeed(){
            return movementSpeed;
        }
        /**
         * Berserker movement speed rises 0.08, 0.09, 0.10, then jumps by 0.02 to 0.12 at the last
         * stage.
         */
        public double movementSpeed = 0.10;

        public double getKnockbackResistance(){
            return knockbackResistance;
        }
        public double knockbackResistance = 0.0;

        public double getSwimSpeed(){
            return swimSpeed;
        }
        public double swimSpeed = 0.0;
    }

    /**
     * Last Berserker stage: fixed at 600000 aura and magicule, like the last Lancer stage, but
     * with the highest health, spiritual health, attack, attack speed and movement speed of any
     * block.
     */
    public static class BerserkerLast extends RaceConfig.Default {
        @Override
        public double getMinAura() {
            return minAura;
        }
        public double minAura = 600000.0;
        
        public double getMaxAura() {
            return maxAura;
        }
        public double maxAura = 600000.0;

        @Override
        public double getMinMagicule() {
            return minMagicule;
        }
        public double minMagicule = 600000.0;

        @Override
        public double getMaxMagicule() {
            return maxMagicule;
        }
        public double maxMagicule = 600000.0;

        @Override
        public double getSize() {
            return size;
        }
        public double size = 0.0;

        @Override
        public double getMaxHealth() {
            return maxHealth;
        }
        public double maxHealth = 1200.0;

        @Override
        public double getMaxSpiritualHealth() {
            return maxSpiritualHealth;
        }
        /**
         * 4400 spiritual health is about 3.67 times the 1200 health, below the four-to-one ratio
         * of most blocks.
         */
        public double maxSpiritualHealth = 4400.0;

        @Override
        public double getAttack() {
            return attack;
        }
        public double attack = 5;

        public double getAttackSpeed(){
            return attackSpeed;
        }
        public double attackSpeed = 0.9;

        @Override
        public double getMovementSpeed(){
            return movementSpeed;
        }
        public double movementSpeed = 0.12;

        public double getKnockbackResistance(){
            return knockbackResistance;
        }
        /**
         * Knockback resistance and swim speed stay at 0.0 even at this last stage.
         */
        public double knockbackResistance = 0.0;

        public double getSwimSpeed(){
            return swimSpeed;
        }
        public double swimSpeed = 0.0;
    }
}
