/*
 * Holds Arjuna's default race numbers, one nested stats object per stage, in public fields of a
 * single ManasConfig whose getFileName returns a fixed name. Every stage type extends
 * RaceConfig.Default and declares the same twelve doubles, so picking a stage means picking a
 * different field, not branching here. Magicule always equals aura. Each line's minimum aura
 * doubles from stage to stage, and the last stage of each line sets min and max to the same value.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;
import lombok.Getter;

/**
 * Arjuna stats: Base, then the Archer and Berserker lines with four stages each. ArjunaRace
 * reads a line's stage from the public field named path + stage (ArcherFirst ... BerserkerLast)
 * by reflection, so the field names must stay as they are.
 */
public class ArjunaConfig extends ManasConfig {
    /**
     * Each of the nine fields is built with its stage's defaults when the config is constructed,
     * so none starts null; they are public and non-final.
     */
    public Base Base = new Base();
    public ArcherFirst ArcherFirst = new ArcherFirst();
    public ArcherSecond ArcherSecond = new ArcherSecond();
    public ArcherThird ArcherThird = new ArcherThird();
    public ArcherLast ArcherLast = new ArcherLast();
    public BerserkerFirst BerserkerFirst = new BerserkerFirst();
    public BerserkerSecond BerserkerSecond = new BerserkerSecond();
    public BerserkerThird BerserkerThird = new BerserkerThird();
    public BerserkerLast BerserkerLast = new BerserkerLast();

    /**
     * Whether Mahapralaya may end the world. MahapralayaSkill.canEndWorld treats a missing config
     * as allowed, and the default here agrees.
     */
    public boolean mahapralayaCanEndWorld = true;

    @Override
    public String getFileName() {
        // The fate_tensura_addon- prefix plus the race name, like the azrael and babbage configs,
        // gives each race a distinct name.
        return "fate_tensura_addon-arjuna";
    }

    /**
     * Base is shared by both lines. Lombok generates a getter for every field.
     */
    @Getter
    public static class Base extends RaceConfig.Default {
        /**
         * Base's 2000 to 3000 band sits far below both lines: 50 times under ArcherFirst's 100000
         * floor and 62.5 times under BerserkerFirst's 125000.
         */
        public double minAura = 2000.0;
        public double maxAura = 3000.0;
        public double minMagicule = 2000.0;
        public double maxMagicule = 3000.0;
        /**
         * Size, knockback resistance and swim speed are 0.0 in every stage of both lines, so only
         * aura, magicule, health, attack and the two speeds change as Arjuna advances.
         */
        public double size = 0.0;
        /**
         * Spiritual health is four times health here (30 to 120), a ratio most stages keep.
         */
        public double maxHealth = 30.0;
        public double maxSpiritualHealth = 120.0;
        public double attack = 2.0;
        public double attackSpeed = 0.6;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.06;
        public double swimSpeed = 0.0;
    }

    /**
     * The Archer line has the numbers of KarnaConfig: 100000 to 800000 aura, 100 to 800 health.
     */
    @Getter
    public static class ArcherFirst extends RaceConfig.Default {
        public double minAura = 100_000.0;
        /**
         * Max aura is min times 1.33 here and in ArcherSecond (100000 to 133000, 200000 to
         * 266000); ArcherThird uses about 4/3 instead (400000 to 533333).
         */
        public double maxAura = 133_000.0;
        public double minMagicule = 100_000.0;
        public double maxMagicule = 133_000.0;
        public double size = 0.0;
        public double maxHealth = 100.0;
        public double maxSpiritualHealth = 400.0;
        /**
         * Each Archer stage adds 0.5 attack, 0.05 attack speed and 0.01 movement speed, from 2.5,
         * 0.65 and 0.07 at ArcherFirst up to 4.0, 0.8 and 0.1 at ArcherLast.
         */
        public double attack = 2.5;
        public double attackSpeed = 0.65;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.07;
        public double swimSpeed = 0.0;
    }

    @Getter
    public static class ArcherSecond extends RaceConfig.Default {
        public double minAura = 200_000.0;
        public double maxAura = 266_000.0;
        public double minMagicule = 200_000.0;
        public double maxMagicule = 266_000.0;
        public double size = 0.0;
        /**
         * Archer health steps 100, 250, 400 and 800, each with four times as much spiritual
         * health.
         */
        public double maxHealth = 250.0;
        public double maxSpiritualHealth = 1000.0;
        public double attack = 3.0;
        public double attackSpeed = 0.7;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.08;
        public double swimSpeed = 0.0;
    }

    @Getter
    public static class ArcherThird extends RaceConfig.Default {
        public double minAura = 400_000.0;
        public double maxAura = 533_333.0;
        public double minMagicule = 400_000.0;
        public double maxMagicule = 533_333.0;
        public double size = 0.0;
        public double maxHealth = 400.0;
        public double maxSpiritualHealth = 1600.0;
        public double attack = 3.5;
        public double attackSpeed = 0.75;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.09;
        public double swimSpeed = 0.0;
    }

    @Getter
    public static class ArcherLast extends RaceConfig.Default {
        public double minAura = 800_000.0;
        public double maxAura = 800_000.0;
        public double minMagicule = 800_000.0;
        public double maxMagicule = 800_000.0;
        public double size = 0.0;
        public double maxHealth = 800.0;
        public double maxSpiritualHealth = 3200.0;
        public double attack = 4.0;
        public double attackSpeed = 0.8;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.1;
        public double swimSpeed = 0.0;
    }

    /**
     * The Berserker line, reached with holy grails, runs on the higher 125000 to 1000000 band with
     * the Berserker health table of VladIIIConfig.
     */
    @Getter
    public static class BerserkerFirst extends RaceConfig.Default {
        /**
         * Each Berserker minimum is 1.25 times the Archer minimum of the same stage (125000
         * against 100000, up to 1000000 against 800000), with the same 1.33 and 4/3 max ratios.
         */
        public double minAura = 125_000.0;
        public double maxAura = 166_250.0;
        public double minMagicule = 125_000.0;
        public double maxMagicule = 166_250.0;
        public double size = 0.0;
        public double maxHealth = 200.0;
        /**
         * Spiritual health is only twice health here (200 to 400); the next two Berserker stages
         * use four times.
         */
        public double maxSpiritualHealth = 400.0;
        /**
         * Berserker attack and attack speed start at ArcherThird's 3.5 and 0.75, then climb by the
         * same 0.5 and 0.05 per stage, ending at 5.0 and 0.9.
         */
        public double attack = 3.5;
        public double attackSpeed = 0.75;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.08;
        public double swimSpeed = 0.0;
    }

    @Getter
    public static class BerserkerSecond extends RaceConfig.Default {
        public double minAura = 250_000.0;
        public double maxAura = 332_500.0;
        public double minMagicule = 250_000.0;
        public double maxMagicule = 332_500.0;
        public double size = 0.0;
        public double maxHealth = 450.0;
        public double maxSpiritualHealth = 1800.0;
        public double attack = 4.0;
        public double attackSpeed = 0.8;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.09;
        public double swimSpeed = 0.0;
    }

    @Getter
    public static class BerserkerThird extends RaceConfig.Default {
        public double minAura = 500_000.0;
        public double maxAura = 666_666.0;
        public double minMagicule = 500_000.0;
        public double maxMagicule = 666_666.0;
        public double size = 0.0;
        public double maxHealth = 800.0;
        public double maxSpiritualHealth = 3200.0;
        public double attack = 4.5;
        public double attackSpeed = 0.85;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.1;
        public double swimSpeed = 0.0;
    }

    @Getter
    public static class BerserkerLast extends RaceConfig.Default {
        /**
         * One million is both floor and ceiling, so BerserkerLast, like ArcherLast, has a single
         * aura and magicule value.
         */
        public double minAura = 1_000_000.0;
        public double maxAura = 1_000_000.0;
        public double minMagicule = 1_000_000.0;
        public double maxMagicule = 1_000_000.0;
        public double size = 0.0;
        /**
         * 1400 health with 4800 spiritual health is a ratio of about 3.4, not the four most stages
         * use.
         */
        public double maxHealth = 1400.0;
        public double maxSpiritualHealth = 4800.0;
        public double attack = 5.0;
        public double attackSpeed = 0.9;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.11;
        public double swimSpeed = 0.0;
    }
}
