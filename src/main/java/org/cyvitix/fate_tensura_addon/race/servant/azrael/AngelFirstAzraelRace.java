/*
 * Angel-road Azrael at stage 1; AzraelRace derives config, skills and evolutions from these.
 */
package org.cyvitix.fate_tensura_addon.race.servant.azrael;

/** Azrael (Angel road), stage 1. */
public class AngelFirstAzraelRace extends AzraelRace {

    @Override
    public Path path() {
        return Path.ANGEL;
    }

    @Override
    public int stage() {
        return 1;
    }
}
