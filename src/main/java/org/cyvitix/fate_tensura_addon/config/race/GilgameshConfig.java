/*
 * Holds default stat values for a base form and eight staged forms, each a nested
 * RaceConfig.Default subclass whose getters return its public fields unchanged. GilgameshConfig
 * extends ManasConfig and keeps one instance of each nested class in a public field, so all nine
 * sets of values hang off one config object identified by getFileName. No getter computes, clamps
 * or checks anything: whatever is assigned to a field, even a minimum above its maximum, is
 * exactly what callers read. The Archer and Caster lines each rise over four stages, with aura and
 * magicule minimums doubling from one stage to the next.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

public class GilgameshConfig extends ManasConfig {
    /**
     * Each field shares its name with its nested type, which Java allows; where a simple name
     * could mean either, the field is chosen, so code in this class that needs the nested type in
     * an expression may have to qualify it as GilgameshConfig.Base. The fields are public and
     * non-final, so a whole stage object can be replaced after construction.
     */
    public Base Base = new Base();
    public ArcherFirst ArcherFirst = new ArcherFirst();
    public ArcherSecond ArcherSecond = new ArcherSecond();
    public ArcherThird ArcherThird = new ArcherThird();
    public ArcherLast ArcherLast = new ArcherLast();
    /**
     * The four Caster stages mirror the four Archer stages field for field, so any stat added to
     * one line must be added to every nested class to keep the sets alike.
     */
    public CasterFirst CasterFirst = new CasterFirst();
    public CasterSecond CasterSecond = new CasterSecond();
    public CasterThird CasterThird = new CasterThird();
    public CasterLast CasterLast = new CasterLast();

    /**
     * Returns a fixed string rather than one built from the class name, so renaming the class
     * leaves this identifier unchanged, and changing the string changes what any lookup by this
     * name finds.
     */
    public String getFileName() {
        return "fate_tensura_addon-gilgamesh";
    }

    /**
     * Starting values, far below every stage: its aura range of 2000 to 3000 makes the maximum 1.5
     * times the minimum, while the staged classes use about 1.33.
     */
    public static class Base extends RaceConfig.Default {
        /**
         * The min and max fields form a pair, but nothing here keeps min at or below max; both are
         * read as stored.
         */
        public double minAura = 2000;
        public double maxAura = 3000;
        public double minMagicule = 2000;
        public double maxMagicule = 3000;
        /**
         * Size, knockback resistance and swim speed are 0.0 in every one of the nine classes, so
         * none of the forms differ on these three stats by default.
         */
        public double size = 0.0;
        public double maxHealth = 30;
        /**
         * In every class the spiritual health is four times the max health, for example 30 to 120
         * here and 800 to 3200 in ArcherLast; this holds only by the chosen numbers, since nothing
         * ties the two fields together.
         */
        public double maxSpiritualHealth = 120;
        public double attack = 2.0;
        public double attackSpeed = 0.2;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.02;
        public double swimSpeed = 0.0;

        /**
         * The annotation makes the compiler confirm that a matching method exists in
         * RaceConfig.Default; getters in these classes that lack it get no such check.
         */
        @Override
        public double getMinAura() {
            return this.minAura;
        }

        /**
         * Reads the field at call time, so a value assigned to maxAura after construction is what
         * callers see, not the 3000 default.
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
         * Spiritual health has its own field and getter alongside maxHealth; neither getter
         * derives its value from the other.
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
     * First Archer stage: aura and magicule both run from 100000 to 133000, so the maximum is 1.33
     * times the minimum.
     */
    public static class ArcherFirst extends RaceConfig.Default {
        public double minAura = 100000;
        public double maxAura = 133000;
        public double minMagicule = 100000;
        public double maxMagicule = 133000;
        public double size = 0.0;
        public double maxHealth = 100;
        public double maxSpiritualHealth = 400;
        /**
         * Across the Archer stages attack rises by 0.5 per stage (2.5, 3.0, 3.5, 4.0), attack
         * speed by 0.05 (0.25 to 0.4) and movement speed by 0.01 (0.03 to 0.06).
         */
        public double attack = 2.5;
        public double attackSpeed = 0.25;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.03;
        public double swimSpeed = 0.0;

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
     * Doubles the first stage's ranges: 200000 to 266000 is again a 1.33 ratio, and max health
     * rises from 100 to 250.
     */
    public static class ArcherSecond extends RaceConfig.Default {
        public double minAura = 200000;
        public double maxAura = 266000;
        public double minMagicule = 200000;
        public double maxMagicule = 266000;
        public double size = 0.0;
        public double maxHealth = 250;
        /**
         * 1000 is four times the 250 max health above, keeping the same ratio as every other
         * class.
         */
        public double maxSpiritualHealth = 1000;
        public double attack = 3.0;
        public double attackSpeed = 0.3;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.04;
        public double swimSpeed = 0.0;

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
     * Minimums double again to 400000, but the maximum of 533333 is four thirds of the minimum cut
     * to a whole number rather than 1.33 times it, which would give 532000.
     */
    public static class ArcherThird extends RaceConfig.Default {
        public double minAura = 400000;
        public double maxAura = 533333;
        public double minMagicule = 400000;
        public double maxMagicule = 533333;
        public double size = 0.0;
        public double maxHealth = 400;
        public double maxSpiritualHealth = 1600;
        public double attack = 3.5;
        public double attackSpeed = 0.35;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.05;
        public double swimSpeed = 0.0;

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
     * Final Archer stage: min and max are both 800000, so whatever draws a value between them gets
     * a single fixed amount with no spread.
     */
    public static class ArcherLast extends RaceConfig.Default {
        public double minAura = 800000;
        public double maxAura = 800000;
        public double minMagicule = 800000;
        public double maxMagicule = 800000;
        public double size = 0.0;
        /**
         * Max health doubles from the third stage's 400 to 800, and spiritual health from 1600 to
         * 3200.
         */
        public double maxHealth = 800;
        public double maxSpiritualHealth = 3200;
        public double attack = 4.0;
        public double attackSpeed = 0.4;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.06;
        public double swimSpeed = 0.0;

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
     * First Caster stage: its 125000 minimum is 1.25 times the Archer first-stage minimum, and its
     * 166250 maximum is 1.33 times 125000.
     */
    public static class CasterFirst extends RaceConfig.Default {
        public double minAura = 125000;
        public double maxAura = 166250;
        public double minMagicule = 125000;
        public double maxMagicule = 166250;
        public double size = 0.0;
        /**
         * Health and attack are lower than in the matching Archer stage (40 against 100 health,
         * 1.5 against 2.5 attack), while attack speed and movement speed are the same.
         */
        public double maxHealth = 40;
        public double maxSpiritualHealth = 160;
        /**
         * Caster attack runs 1.5, 2.0, 2.5, 3.0 over the four stages, always 1.0 below the
         * matching Archer stage.
         */
        public double attack = 1.5;
        public double attackSpeed = 0.25;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.03;
        public double swimSpeed = 0.0;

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
     * Second Caster stage doubles the first stage's ranges to 250000 and 332500, which still keeps
     * the 1.33 ratio.
     */
    public static class CasterSecond extends RaceConfig.Default {
        public double minAura = 250000;
        public double maxAura = 332500;
        public double minMagicule = 250000;
        public double maxMagicule = 332500;
        public double size = 0.0;
        /**
         * Max health jumps from 40 to 150 here but only to 200 in the third stage, so health
         * growth is not even from stage to stage.
         */
        public double maxHealth = 150;
        public double maxSpiritualHealth = 600;
        public double attack = 2.0;
        public double attackSpeed = 0.3;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.04;
        public double swimSpeed = 0.0;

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
     * Third Caster stage: the 666666 maximum is four thirds of 500000 with the fraction dropped,
     * matching how ArcherThird derives 533333.
     */
    public static class CasterThird extends RaceConfig.Default {
        public double minAura = 500000;
        public double maxAura = 666666;
        public double minMagicule = 500000;
        public double maxMagicule = 666666;
        public double size = 0.0;
        /**
         * 200 max health gives 800 spiritual health, once more at the four-to-one ratio.
         */
        public double maxHealth = 200;
        public double maxSpiritualHealth = 800;
        public double attack = 2.5;
        public double attackSpeed = 0.35;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.05;
        public double swimSpeed = 0.0;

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
     * Final Caster stage: min and max are both 1000000, so like ArcherLast it yields one fixed
     * amount, here 1.25 times ArcherLast's 800000.
     */
    public static class CasterLast extends RaceConfig.Default {
        public double minAura = 1000000;
        public double maxAura = 1000000;
        public double minMagicule = 1000000;
        public double maxMagicule = 1000000;
        public double size = 0.0;
        /**
         * 600 is below ArcherLast's 800, so the last Caster stage has more aura and magicule but
         * less health than the last Archer stage.
         */
        public double maxHealth = 600;
        public double maxSpiritualHealth = 2400;
        public double attack = 3.0;
        public double attackSpeed = 0.4;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.06;
        public double swimSpeed = 0.0;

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

        /**
         * Attack speed ends at 0.4 in both final stages, the top of the 0.05-per-stage climb
         * shared by the two lines.
         */
        public double getAttackSpeed() {
            return this.attackSpeed;
        }

        public double getKnockbackResistance() {
            return this.knockbackResistance;
        }

        /**
         * Movement speed ends at 0.06 in both lines, three times the Base value of 0.02.
         */
        public double getMovementSpeed() {
            return this.movementSpeed;
        }

        public double getSwimSpeed() {
            return this.swimSpeed;
        }
    }
}
