/*
 * Archer Arjuna at stage 1, the first step after choosing the Archer path.
 */
package org.cyvitix.fate_tensura_addon.race.servant.arjuna;

public class ArcherFirstArjunaRace extends ArjunaRace {
    @Override
    public Path path() {
        return Path.ARCHER;
    }

    @Override
    public int stage() {
        return 1;
    }
}
