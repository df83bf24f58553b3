/*
 * Archer Arjuna at stage 4, the path's terminal form, which offers no further evolution.
 */
package org.cyvitix.fate_tensura_addon.race.servant.arjuna;

public class ArcherLastArjunaRace extends ArjunaRace {
    @Override
    public Path path() {
        return Path.ARCHER;
    }

    @Override
    public int stage() {
        return 4;
    }
}
