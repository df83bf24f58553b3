/*
 * Holds the tunable race stats for each progression stage of the Aozaki line, all kept in one
 * ManasConfig object. Every stage is a nested class extending RaceConfig.Default whose getters
 * return its own public double fields, so editing a field changes what that getter reports. From
 * stage 1 upward each stage has a legitimate and an illegitimate variant, and stage(int,
 * AozakiPath) picks the instance that applies. With the defaults shown, the two variants of a
 * stage share aura, health, attack and speed values and differ only in their magicule range, for
 * example 2000–3000 versus 8000–10000 at stage 1.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;

import org.cyvitix.fate_tensura_addon.magus.aozaki.AozakiPath;

public class AozakiConfig extends ManasConfig {
    /**
     * Name reported for this config's file; all stage sections held in the fields below belong to
     * this one config object rather than having separate names.
     */
    public String getFileName() { return "fate_tensura_addon-aozaki"; }

    /**
     * One instance per stage variant, created once when the AozakiConfig is built; stage() returns
     * these exact objects rather than copies, so a caller that changes a field on the returned
     * object changes this config, and reassigning a field here changes what stage() hands out.
     */
    public AozakiConfig.NoPedigree NoPedigree = new AozakiConfig.NoPedigree();
    public AozakiConfig.LegitimateMagus LegitimateMagus = new AozakiConfig.LegitimateMagus();
    public AozakiConfig.IllegitimateMagus IllegitimateMagus = new AozakiConfig.IllegitimateMagus();
    public AozakiConfig.LegitimateTrueMagus LegitimateTrueMagus = new AozakiConfig.LegitimateTrueMagus();
    public AozakiConfig.IllegitimateTrueMagus IllegitimateTrueMagus = new AozakiConfig.IllegitimateTrueMagus();
    public AozakiConfig.LegitimateOldMagus LegitimateOldMagus = new AozakiConfig.LegitimateOldMagus();
    public AozakiConfig.IllegitimateOldMagus IllegitimateOldMagus = new AozakiConfig.IllegitimateOldMagus();
    public AozakiConfig.LegitimateHeadMagus LegitimateHeadMagus = new AozakiConfig.LegitimateHeadMagus();
    public AozakiConfig.IllegitimateHeadMagus IllegitimateHeadMagus = new AozakiConfig.IllegitimateHeadMagus();
    public AozakiConfig.LegitimateMagicien LegitimateMagicien = new AozakiConfig.LegitimateMagicien();
    public AozakiConfig.IllegitimateMagicien IllegitimateMagicien = new AozakiConfig.IllegitimateMagicien();

    /**
     * Stage 0 settings, returned by stage() for stage 0 whatever the path is, so this is the only
     * stage with no legitimate/illegitimate split.
     */
    public static class NoPedigree extends RaceConfig.Default {
        /**
         * Aura is drawn from a min/max pair and magicule likewise; here 900–1100 aura and
         * 1000–1400 magicule, the lowest ranges in the file.
         */
        public double minAura = 900;
        public double maxAura = 1100;
        public double minMagicule = 1000;
        public double maxMagicule = 1400;
        /**
         * Every attribute value for this stage is zero, so a stage-0 entity gets only the aura and
         * magicule ranges above from this section.
         */
        public double size = 0D;
        public double maxHealth = 0D;
        public double maxSpiritualHealth = 0D;
        public double attack = 0D;
        public double attackSpeed = 0D;
        public double knockbackResistance = 0D;
        public double movementSpeed = 0D;
        public double swimSpeed = 0D;
        @Override
        public double getMinAura() { return this.minAura; }
        public double getMaxAura() { return this.maxAura; }
        @Override
        public double getMinMagicule() { return this.minMagicule; }
        @Override
        public double getMaxMagicule() { return this.maxMagicule; }
        @Override
        public double getSize() { return this.size; }
        @Override
        public double getMaxHealth() { return this.maxHealth; }
        @Override
        public double getMaxSpiritualHealth() { return this.maxSpiritualHealth; }
        @Override
        public double getAttack() { return this.attack; }
        public double getAttackSpeed() { return this.attackSpeed; }
        public double getKnockbackResistance() { return this.knockbackResistance; }
        @Override
        public double getMovementSpeed() { return this.movementSpeed; }
        public double getSwimSpeed() { return this.swimSpeed; }
    }

    /**
     * Stage 1 settings chosen when the path is anything other than ILLEGITIMATE, including a null
     * path, because stage() tests only for inequality with ILLEGITIMATE.
     */
    public static class LegitimateMagus extends RaceConfig.Default {
        public double minAura = 1300;
        public double maxAura = 1600;
        /**
         * Magicule range 2000–3000; the illegitimate stage-1 variant uses 8000–10000 while keeping
         * the same aura, health, attack and speed values.
         */
        public double minMagicule = 2000;
        public double maxMagicule = 3000;
        public double size = 0D;
        /**
         * First stage with nonzero bonuses: 10 health, 20 spiritual health, 0.2 attack, 0.05
         * attack speed and 0.002 movement speed.
         */
        public double maxHealth = 10D;
        public double maxSpiritualHealth = 20D;
        public double attack = 0.2D;
        public double attackSpeed = 0.05D;
        public double knockbackResistance = 0D;
        public double movementSpeed = 0.002D;
        public double swimSpeed = 0D;
        @Override
        public double getMinAura() { return this.minAura; }
        public double getMaxAura() { return this.maxAura; }
        @Override
        public double getMinMagicule() { return this.minMagicule; }
        @Override
        public double getMaxMagicule() { return this.maxMagicule; }
        @Override
        public double getSize() { return this.size; }
        @Override
        public double getMaxHealth() { return this.maxHealth; }
        @Override
        public double getMaxSpiritualHealth() { return this.maxSpiritualHealth; }
        @Override
        public double getAttack() { return this.attack; }
        public double getAttackSpeed() { return this.attackSpeed; }
        public double getKnockbackResistance() { return this.knockbackResistance; }
        @Override
        public double getMovementSpeed() { return this.movementSpeed; }
        public double getSwimSpeed() { return this.swimSpeed; }
    }

    /**
     * Stage 1 settings chosen only when the path equals ILLEGITIMATE; apart from magicule its
     * default values match LegitimateMagus field for field.
     */
    public static class IllegitimateMagus extends RaceConfig.Default {
        public double minAura = 1300;
        public double maxAura = 1600;
        /**
         * Minimum is four times the legitimate minimum (8000 against 2000), while the maximum
         * 10000 equals the legitimate stage-2 maximum.
         */
        public double minMagicule = 8000;
        public double maxMagicule = 10000;
        public double size = 0D;
        public double maxHealth = 10D;
        public double maxSpiritualHealth = 20D;
        public double attack = 0.2D;
        public double attackSpeed = 0.05D;
        public double knockbackResistance = 0D;
        public double movementSpeed = 0.002D;
        public double swimSpeed = 0D;
        @Override
        public double getMinAura() { return this.minAura; }
        public double getMaxAura() { return this.maxAura; }
        @Override
        public double getMinMagicule() { return this.minMagicule; }
        @Override
        public double getMaxMagicule() { return this.maxMagicule; }
        @Override
        public double getSize() { return this.size; }
        @Override
        public double getMaxHealth() { return this.maxHealth; }
        @Override
        public double getMaxSpiritualHealth() { return this.maxSpiritualHealth; }
        @Override
        public double getAttack() { return this.attack; }
        public double getAttackSpeed() { return this.attackSpeed; }
        public double getKnockbackResistance() { return this.knockbackResistance; }
        @Override
        public double getMovementSpeed() { return this.movementSpeed; }
        public double getSwimSpeed() { return this.swimSpeed; }
    }

    /**
     * Stage 2 for any path other than ILLEGITIMATE; aura rises to 2000–2600 and the stat bonuses
     * grow to 25 health, 40 spiritual health, 0.4 attack and 0.004 movement speed.
     */
    public static class LegitimateTrueMagus extends RaceConfig.Default {
        public double minAura = 2000;
        public double maxAura = 2600;
        /**
         * Magicule 7000–10000, which overlaps the illegitimate stage-1 range of 8000–10000, so a
         * legitimate stage-2 value can be lower than an illegitimate stage-1 value.
         */
        public double minMagicule = 7000;
        public double maxMagicule = 10000;
        public double size = 0D;
        public double maxHealth = 25D;
        public double maxSpiritualHealth = 40D;
        public double attack = 0.4D;
        public double attackSpeed = 0.05D;
        public double knockbackResistance = 0D;
        public double movementSpeed = 0.004D;
        public double swimSpeed = 0D;
        @Override
        public double getMinAura() { return this.minAura; }
        public double getMaxAura() { return this.maxAura; }
        @Override
        public double getMinMagicule() { return this.minMagicule; }
        @Override
        public double getMaxMagicule() { return this.maxMagicule; }
        @Override
        public double getSize() { return this.size; }
        @Override
        public double getMaxHealth() { return this.maxHealth; }
        @Override
        public double getMaxSpiritualHealth() { return this.maxSpiritualHealth; }
        @Override
        public double getAttack() { return this.attack; }
        public double getAttackSpeed() { return this.attackSpeed; }
        public double getKnockbackResistance() { return this.knockbackResistance; }
        @Override
        public double getMovementSpeed() { return this.movementSpeed; }
        public double getSwimSpeed() { return this.swimSpeed; }
    }

    /**
     * Stage 2 for the ILLEGITIMATE path; only the magicule fields differ from LegitimateTrueMagus
     * by default.
     */
    public static class IllegitimateTrueMagus extends RaceConfig.Default {
        public double minAura = 2000;
        public double maxAura = 2600;
        /**
         * Magicule 28000–35000, four times the legitimate minimum of 7000 and 3.5 times its
         * maximum of 10000.
         */
        public double minMagicule = 28000;
        public double maxMagicule = 35000;
        public double size = 0D;
        public double maxHealth = 25D;
        public double maxSpiritualHealth = 40D;
        public double attack = 0.4D;
        public double attackSpeed = 0.05D;
        public double knockbackResistance = 0D;
        public double movementSpeed = 0.004D;
        public double swimSpeed = 0D;
        @Override
        public double getMinAura() { return this.minAura; }
        public double getMaxAura() { return this.maxAura; }
        @Override
        public double getMinMagicule() { return this.minMagicule; }
        @Override
        public double getMaxMagicule() { return this.maxMagicule; }
        @Override
        public double getSize() { return this.size; }
        @Override
        public double getMaxHealth() { return this.maxHealth; }
        @Override
        public double getMaxSpiritualHealth() { return this.maxSpiritualHealth; }
        @Override
        public double getAttack() { return this.attack; }
        public double getAttackSpeed() { return this.attackSpeed; }
        public double getKnockbackResistance() { return this.knockbackResistance; }
        @Override
        public double getMovementSpeed() { return this.movementSpeed; }
        public double getSwimSpeed() { return this.swimSpeed; }
    }

    /**
     * Stage 3 for any path other than ILLEGITIMATE, with aura 3000–4000, 45 health, 80 spiritual
     * health, 0.7 attack and 0.006 movement speed.
     */
    public static class LegitimateOldMagus extends RaceConfig.Default {
        public double minAura = 3000;
        public double maxAura = 4000;
        /**
         * Magicule 16000–24000 on this path, against 70000–85000 for the illegitimate stage-3
         * variant.
         */
        public double minMagicule = 16000;
        public double maxMagicule = 24000;
        public double size = 0D;
        public double maxHealth = 45D;
        public double maxSpiritualHealth = 80D;
        public double attack = 0.7D;
        public double attackSpeed = 0.05D;
        public double knockbackResistance = 0D;
        public double movementSpeed = 0.006D;
        public double swimSpeed = 0D;
        @Override
        public double getMinAura() { return this.minAura; }
        public double getMaxAura() { return this.maxAura; }
        @Override
        public double getMinMagicule() { return this.minMagicule; }
        @Override
        public double getMaxMagicule() { return this.maxMagicule; }
        @Override
        public double getSize() { return this.size; }
        @Override
        public double getMaxHealth() { return this.maxHealth; }
        @Override
        public double getMaxSpiritualHealth() { return this.maxSpiritualHealth; }
        @Override
        public double getAttack() { return this.attack; }
        public double getAttackSpeed() { return this.attackSpeed; }
        public double getKnockbackResistance() { return this.knockbackResistance; }
        @Override
        public double getMovementSpeed() { return this.movementSpeed; }
        public double getSwimSpeed() { return this.swimSpeed; }
    }

    /**
     * Stage 3 for the ILLEGITIMATE path; stage(3, AozakiPath.ILLEGITIMATE) returns this instance,
     * so its getMinMagicule reports 70000 with the defaults.
     */
    public static class IllegitimateOldMagus extends RaceConfig.Default {
        public double minAura = 3000;
        public double maxAura = 4000;
        /**
         * Minimum magicule here already exceeds the legitimate stage-4 maximum of 48000, so the
         * illegitimate path reaches higher magicule a full stage earlier.
         */
        public double minMagicule = 70000;
        public double maxMagicule = 85000;
        public double size = 0D;
        public double maxHealth = 45D;
        public double maxSpiritualHealth = 80D;
        public double attack = 0.7D;
        public double attackSpeed = 0.05D;
        public double knockbackResistance = 0D;
        public double movementSpeed = 0.006D;
        public double swimSpeed = 0D;
        @Override
        public double getMinAura() { return this.minAura; }
        public double getMaxAura() { return this.maxAura; }
        @Override
        public double getMinMagicule() { return this.minMagicule; }
        @Override
        public double getMaxMagicule() { return this.maxMagicule; }
        @Override
        public double getSize() { return this.size; }
        @Override
        public double getMaxHealth() { return this.maxHealth; }
        @Override
        public double getMaxSpiritualHealth() { return this.maxSpiritualHealth; }
        @Override
        public double getAttack() { return this.attack; }
        public double getAttackSpeed() { return this.attackSpeed; }
        public double getKnockbackResistance() { return this.knockbackResistance; }
        @Override
        public double getMovementSpeed() { return this.movementSpeed; }
        public double getSwimSpeed() { return this.swimSpeed; }
    }

    /**
     * Stage 4 for any path other than ILLEGITIMATE; health doubles from stage 3 to 90, spiritual
     * health to 160, and attack rises to 1.2.
     */
    public static class LegitimateHeadMagus extends RaceConfig.Default {
        public double minAura = 5000;
        public double maxAura = 6000;
        /**
         * Magicule 35000–48000 on this path, against 140000–170000 for the illegitimate stage-4
         * variant.
         */
        public double minMagicule = 35000;
        public double maxMagicule = 48000;
        public double size = 0D;
        public double maxHealth = 90D;
        public double maxSpiritualHealth = 160D;
        public double attack = 1.2D;
        public double attackSpeed = 0.05D;
        public double knockbackResistance = 0D;
        /**
         * Movement speed climbs by 0.002 per stage from stage 1 (0.002, 0.004, 0.006, 0.008),
         * reaching 0.01 in the final stage.
         */
        public double movementSpeed = 0.008D;
        public double swimSpeed = 0D;
        @Override
        public double getMinAura() { return this.minAura; }
        public double getMaxAura() { return this.maxAura; }
        @Override
        public double getMinMagicule() { return this.minMagicule; }
        @Override
        public double getMaxMagicule() { return this.maxMagicule; }
        @Override
        public double getSize() { return this.size; }
        @Override
        public double getMaxHealth() { return this.maxHealth; }
        @Override
        public double getMaxSpiritualHealth() { return this.maxSpiritualHealth; }
        @Override
        public double getAttack() { return this.attack; }
        public double getAttackSpeed() { return this.attackSpeed; }
        public double getKnockbackResistance() { return this.knockbackResistance; }
        @Override
        public double getMovementSpeed() { return this.movementSpeed; }
        public double getSwimSpeed() { return this.swimSpeed; }
    }

    /**
     * Stage 4 for the ILLEGITIMATE path; aura and every attribute default match
     * LegitimateHeadMagus, only magicule differs.
     */
    public static class IllegitimateHeadMagus extends RaceConfig.Default {
        public double minAura = 5000;
        public double maxAura = 6000;
        /**
         * Magicule 140000–170000, double the illegitimate stage-3 range of 70000–85000 at both
         * ends.
         */
        public double minMagicule = 140000;
        public double maxMagicule = 170000;
        public double size = 0D;
        public double maxHealth = 90D;
        public double maxSpiritualHealth = 160D;
        public double attack = 1.2D;
        public double attackSpeed = 0.05D;
        public double knockbackResistance = 0D;
        public double movementSpeed = 0.008D;
        public double swimSpeed = 0D;
        @Override
        public double getMinAura() { return this.minAura; }
        public double getMaxAura() { return this.maxAura; }
        @Override
        public double getMinMagicule() { return this.minMagicule; }
        @Override
        public double getMaxMagicule() { return this.maxMagicule; }
        @Override
        public double getSize() { return this.size; }
        @Override
        public double getMaxHealth() { return this.maxHealth; }
        @Override
        public double getMaxSpiritualHealth() { return this.maxSpiritualHealth; }
        @Override
        public double getAttack() { return this.attack; }
        public double getAttackSpeed() { return this.attackSpeed; }
        public double getKnockbackResistance() { return this.knockbackResistance; }
        @Override
        public double getMovementSpeed() { return this.movementSpeed; }
        public double getSwimSpeed() { return this.swimSpeed; }
    }

    /**
     * Final-stage settings for any path other than ILLEGITIMATE; stage() returns this for every
     * stage number it does not list, so stage 5, 6 or -1 all land here.
     */
    public static class LegitimateMagicien extends RaceConfig.Default {
        /**
         * Aura jumps from 5000–6000 at stage 4 to 150000–200000, a far larger step than between
         * any earlier stages.
         */
        public double minAura = 150000;
        public double maxAura = 200000;
        public double minMagicule = 250000;
        public double maxMagicule = 400000;
        public double size = 0D;
        /**
         * Health 480 and spiritual health 600 are the highest values in the file; attack is 2.0
         * and movement speed 0.01.
         */
        public double maxHealth = 480D;
        public double maxSpiritualHealth = 600D;
        public double attack = 2.0D;
        /**
         * Attack speed is 0.05 in every stage from 1 upward, and knockback resistance and swim
         * speed are 0 in every stage, so only these defaults vary neither by stage nor by path.
         */
        public double attackSpeed = 0.05D;
        public double knockbackResistance = 0D;
        public double movementSpeed = 0.01D;
        public double swimSpeed = 0D;
        @Override
        public double getMinAura() { return this.minAura; }
        public double getMaxAura() { return this.maxAura; }
        @Override
        public double getMinMagicule() { return this.minMagicule; }
        @Override
        public double getMaxMagicule() { return this.maxMagicule; }
        @Override
        public double getSize() { return this.size; }
        @Override
        public double getMaxHealth() { return this.maxHealth; }
        @Override
        public double getMaxSpiritualHealth() { return this.maxSpiritualHealth; }
        @Override
        public double getAttack() { return this.attack; }
        public double getAttackSpeed() { return this.attackSpeed; }
        public double getKnockbackResistance() { return this.knockbackResistance; }
        @Override
        public double getMovementSpeed() { return this.movementSpeed; }
        public double getSwimSpeed() { return this.swimSpeed; }
    }

    /**
     * Final-stage settings for the ILLEGITIMATE path, also reached through the default branch of
     * stage() for any unlisted stage number.
     */
    public static class IllegitimateMagicien extends RaceConfig.Default {
        public double minAura = 150000;
        public double maxAura = 200000;
        /**
         * Magicule 1100000–1400000, the largest range here and more than four times the legitimate
         * final-stage minimum of 250000.
         */
        public double minMagicule = 1100000;
        public double maxMagicule = 1400000;
        public double size = 0D;
        public double maxHealth = 480D;
        public double maxSpiritualHealth = 600D;
        public double attack = 2.0D;
        public double attackSpeed = 0.05D;
        public double knockbackResistance = 0D;
        public double movementSpeed = 0.01D;
        public double swimSpeed = 0D;
        @Override
        public double getMinAura() { return this.minAura; }
        public double getMaxAura() { return this.maxAura; }
        @Override
        public double getMinMagicule() { return this.minMagicule; }
        @Override
        public double getMaxMagicule() { return this.maxMagicule; }
        @Override
        public double getSize() { return this.size; }
        @Override
        public double getMaxHealth() { return this.maxHealth; }
        @Override
        public double getMaxSpiritualHealth() { return this.maxSpiritualHealth; }
        @Override
        public double getAttack() { return this.attack; }
        public double getAttackSpeed() { return this.attackSpeed; }
        public double getKnockbackResistance() { return this.knockbackResistance; }
        @Override
        public double getMovementSpeed() { return this.movementSpeed; }
        public double getSwimSpeed() { return this.swimSpeed; }
    }

    /**
     * Maps a stage number and path to the matching section instance: 0 gives NoPedigree, 1–4 give
     * the stage's legitimate or illegitimate variant, and every other int gives a Magicien
     * variant. For example stage(2, AozakiPath.ILLEGITIMATE) returns IllegitimateTrueMagus with
     * 28000–35000 magicule, and stage(9, null) returns LegitimateMagicien. The result is never
     * null as long as the fields have not been set to null.
     */
    public RaceConfig.Default stage(int stage, AozakiPath path) {
        // Reference comparison on the enum, so null does not throw and counts as legitimate, as
        // does every AozakiPath value except ILLEGITIMATE.
        boolean legit = path != AozakiPath.ILLEGITIMATE;
        return switch (stage) {
            // Path is ignored here; NoPedigree has no illegitimate counterpart.
            case 0 -> this.NoPedigree;
            case 1 -> legit ? this.LegitimateMagus : this.IllegitimateMagus;
            case 2 -> legit ? this.LegitimateTrueMagus : this.IllegitimateTrueMagus;
            case 3 -> legit ? this.LegitimateOldMagus : this.IllegitimateOldMagus;
            case 4 -> legit ? this.LegitimateHeadMagus : this.IllegitimateHeadMagus;
            // Catches stage 5 and every number outside 0–4, including negative and very large
            // values, so out-of-range input yields final-stage stats instead of an error.
            default -> legit ? this.LegitimateMagicien : this.IllegitimateMagicien;
        };
    }
}
