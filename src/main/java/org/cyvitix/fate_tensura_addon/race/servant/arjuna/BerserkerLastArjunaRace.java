/*
 * Berserker Arjuna at stage 4, the terminal form that lists Mahapralaya among its skills.
 */
package org.cyvitix.fate_tensura_addon.race.servant.arjuna;

public class BerserkerLastArjunaRace extends ArjunaRace {
    @Override
    public Path path() {
        return Path.BERSERKER;
    }

    @Override
    public int stage() {
        return 4;
    }
}
