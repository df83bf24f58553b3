/*
 * Berserker Arjuna at stage 2, which adds Anti Evil to its learnable skills.
 */
package org.cyvitix.fate_tensura_addon.race.servant.arjuna;

public class BerserkerSecondArjunaRace extends ArjunaRace {
    @Override
    public Path path() {
        return Path.BERSERKER;
    }

    @Override
    public int stage() {
        return 2;
    }
}
