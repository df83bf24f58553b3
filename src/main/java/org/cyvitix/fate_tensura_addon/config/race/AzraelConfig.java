/*
 * Holds Azrael's default race numbers: a Base stage and two four-stage roads, each stage a nested
 * RaceConfig.Default with the same twelve doubles, held in public fields of one ManasConfig. Stage
 * for stage, the two roads share every aura and magicule band, attack speed and movement speed.
 * They differ only in health, spiritual health and attack. Magicule always equals aura, minimum
 * aura doubles per stage from 125000, and each road's last stage fixes min and max at one million.
 */
package org.cyvitix.fate_tensura_addon.config.race;

import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.tensura.config.race.RaceConfig;
import lombok.Getter;

/**
 * Azrael stats: Base, then the Old Man and Angel roads with four stages each. AzraelRace reads a
 * road's stage from the public field named road + stage (OldManFirst ... AngelLast) by
 * reflection, so the field names must stay as they are. Both roads use the 5000 / 125000 band.
 */
public class AzraelConfig extends ManasConfig {
    /**
     * All nine stage objects are created with their defaults at construction, so each field starts
     * non-null.
     */
    public Base Base = new Base();
    public OldManFirst OldManFirst = new OldManFirst();
    public OldManSecond OldManSecond = new OldManSecond();
    public OldManThird OldManThird = new OldManThird();
    public OldManLast OldManLast = new OldManLast();
    public AngelFirst AngelFirst = new AngelFirst();
    public AngelSecond AngelSecond = new AngelSecond();
    public AngelThird AngelThird = new AngelThird();
    public AngelLast AngelLast = new AngelLast();

    @Override
    public String getFileName() {
        // Follows the same fate_tensura_addon- prefix as the Arjuna and Babbage configs, with the
        // race name after it.
        return "fate_tensura_addon-azrael";
    }

    /**
     * Base is shared by both roads. Lombok generates a getter for every field.
     */
    @Getter
    public static class Base extends RaceConfig.Default {
        /**
         * Base starts at 5000 to 6000, 25 times below the 125000 floor that both roads begin at.
         */
        public double minAura = 5000.0;
        public double maxAura = 6000.0;
        public double minMagicule = 5000.0;
        public double maxMagicule = 6000.0;
        public double size = 0.0;
        /**
         * 50 health with four times as much spiritual health (200), the same ratio as Arjuna's
         * Base.
         */
        public double maxHealth = 50.0;
        public double maxSpiritualHealth = 200.0;
        public double attack = 3.0;
        public double attackSpeed = 0.6;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.06;
        public double swimSpeed = 0.0;
    }

    /**
     * The Old Man road keeps the heavy body: the Berserker health table of VladIIIConfig.
     */
    @Getter
    public static class OldManFirst extends RaceConfig.Default {
        /**
         * Max is min times 1.33 for the first two stages (166250, 332500) and about 4/3 for the
         * third (666666).
         */
        public double minAura = 125_000.0;
        public double maxAura = 166_250.0;
        public double minMagicule = 125_000.0;
        public double maxMagicule = 166_250.0;
        public double size = 0.0;
        /**
         * Old Man health and spiritual health run 200/400, 450/1800, 800/3200 and 1400/4800, the
         * same as the Berserker line in ArjunaConfig.
         */
        public double maxHealth = 200.0;
        public double maxSpiritualHealth = 400.0;
        /**
         * Old Man attack climbs 3.5, 4.0, 4.5 and 5.0, always 0.5 above the Angel stage of the
         * same rank.
         */
        public double attack = 3.5;
        public double attackSpeed = 0.65;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.07;
        public double swimSpeed = 0.0;
    }

    @Getter
    public static class OldManSecond extends RaceConfig.Default {
        public double minAura = 250_000.0;
        public double maxAura = 332_500.0;
        public double minMagicule = 250_000.0;
        public double maxMagicule = 332_500.0;
        public double size = 0.0;
        public double maxHealth = 450.0;
        public double maxSpiritualHealth = 1800.0;
        public double attack = 4.0;
        public double attackSpeed = 0.7;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.08;
        public double swimSpeed = 0.0;
    }

    @Getter
    public static class OldManThird extends RaceConfig.Default {
        public double minAura = 500_000.0;
        public double maxAura = 666_666.0;
        public double minMagicule = 500_000.0;
        public double maxMagicule = 666_666.0;
        public double size = 0.0;
        public double maxHealth = 800.0;
        public double maxSpiritualHealth = 3200.0;
        public double attack = 4.5;
        public double attackSpeed = 0.75;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.09;
        public double swimSpeed = 0.0;
    }

    @Getter
    public static class OldManLast extends RaceConfig.Default {
        /**
         * One million for both min and max, so OldManLast has a single aura and magicule value.
         */
        public double minAura = 1_000_000.0;
        public double maxAura = 1_000_000.0;
        public double minMagicule = 1_000_000.0;
        public double maxMagicule = 1_000_000.0;
        public double size = 0.0;
        public double maxHealth = 1400.0;
        public double maxSpiritualHealth = 4800.0;
        public double attack = 5.0;
        public double attackSpeed = 0.8;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.1;
        public double swimSpeed = 0.0;
    }

    /**
     * The Angel road trades health for reach: the health table of AltriaConfig (200 to 1000).
     */
    @Getter
    public static class AngelFirst extends RaceConfig.Default {
        public double minAura = 125_000.0;
        public double maxAura = 166_250.0;
        public double minMagicule = 125_000.0;
        public double maxMagicule = 166_250.0;
        public double size = 0.0;
        /**
         * Angel health runs 200, 350, 600 and 1000. Spiritual health is four times health from
         * AngelSecond on, but only 1.6 times at this stage (200 to 320).
         */
        public double maxHealth = 200.0;
        public double maxSpiritualHealth = 320.0;
        public double attack = 3.0;
        /**
         * Attack speed and movement speed match OldManFirst (0.65 and 0.07) and rise by 0.05 and
         * 0.01 per stage on both roads, to 0.8 and 0.1.
         */
        public double attackSpeed = 0.65;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.07;
        public double swimSpeed = 0.0;
    }

    @Getter
    public static class AngelSecond extends RaceConfig.Default {
        public double minAura = 250_000.0;
        public double maxAura = 332_500.0;
        public double minMagicule = 250_000.0;
        public double maxMagicule = 332_500.0;
        public double size = 0.0;
        public double maxHealth = 350.0;
        public double maxSpiritualHealth = 1400.0;
        public double attack = 3.5;
        public double attackSpeed = 0.7;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.08;
        public double swimSpeed = 0.0;
    }

    @Getter
    public static class AngelThird extends RaceConfig.Default {
        public double minAura = 500_000.0;
        public double maxAura = 666_666.0;
        public double minMagicule = 500_000.0;
        public double maxMagicule = 666_666.0;
        public double size = 0.0;
        public double maxHealth = 600.0;
        public double maxSpiritualHealth = 2400.0;
        public double attack = 4.0;
        public double attackSpeed = 0.75;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.09;
        public double swimSpeed = 0.0;
    }

    @Getter
    public static class AngelLast extends RaceConfig.Default {
        /**
         * AngelLast fixes aura and magicule at one million like OldManLast; only its 1000/4000
         * health and 4.5 attack set it apart.
         */
        public double minAura = 1_000_000.0;
        public double maxAura = 1_000_000.0;
        public double minMagicule = 1_000_000.0;
        public double maxMagicule = 1_000_000.0;
        public double size = 0.0;
        public double maxHealth = 1000.0;
        public double maxSpiritualHealth = 4000.0;
        public double attack = 4.5;
        public double attackSpeed = 0.8;
        public double knockbackResistance = 0.0;
        public double movementSpeed = 0.1;
        public double swimSpeed = 0.0;
    }
}
