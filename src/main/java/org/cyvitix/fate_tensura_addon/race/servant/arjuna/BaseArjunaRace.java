/*
 * Base Arjuna at stage 0; it reports the Archer path but offers both paths.
 */
package org.cyvitix.fate_tensura_addon.race.servant.arjuna;

public class BaseArjunaRace extends ArjunaRace {
    @Override
    public Path path() {
        return Path.ARCHER;
    }

    @Override
    public int stage() {
        return 0;
    }
}
