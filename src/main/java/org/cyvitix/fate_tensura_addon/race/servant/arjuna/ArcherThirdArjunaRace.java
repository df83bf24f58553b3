/*
 * Archer Arjuna at stage 3, which adds Mana Burst (Flame) and Agni Gandiva Roar to its skills.
 */
package org.cyvitix.fate_tensura_addon.race.servant.arjuna;

public class ArcherThirdArjunaRace extends ArjunaRace {
    @Override
    public Path path() {
        return Path.ARCHER;
    }

    @Override
    public int stage() {
        return 3;
    }
}
