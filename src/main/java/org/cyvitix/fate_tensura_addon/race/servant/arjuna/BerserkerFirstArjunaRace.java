/*
 * Berserker Arjuna at stage 1, the race with the grail requirement and the Archer-skill losses.
 */
package org.cyvitix.fate_tensura_addon.race.servant.arjuna;

public class BerserkerFirstArjunaRace extends ArjunaRace {
    @Override
    public Path path() {
        return Path.BERSERKER;
    }

    @Override
    public int stage() {
        return 1;
    }
}
