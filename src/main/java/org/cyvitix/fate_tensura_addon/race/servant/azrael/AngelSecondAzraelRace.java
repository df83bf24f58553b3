/*
 * Angel-road Azrael at stage 2, the one Angel stage using default requirements.
 */
package org.cyvitix.fate_tensura_addon.race.servant.azrael;

public class AngelSecondAzraelRace extends AzraelRace {

    @Override
    public Path path() {
        return Path.ANGEL;
    }

    @Override
    public int stage() {
        return 2;
    }
}
