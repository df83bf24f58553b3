/*
 * Berserker Arjuna at stage 3, which adds Lamplight of the Soul to its skills.
 */
package org.cyvitix.fate_tensura_addon.race.servant.arjuna;

public class BerserkerThirdArjunaRace extends ArjunaRace {
    @Override
    public Path path() {
        return Path.BERSERKER;
    }

    @Override
    public int stage() {
        return 3;
    }
}
