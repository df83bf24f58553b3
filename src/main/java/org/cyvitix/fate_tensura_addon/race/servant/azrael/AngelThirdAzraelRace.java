/*
 * Angel-road Azrael at stage 3; its evolution requirement includes 30 malakKills.
 */
package org.cyvitix.fate_tensura_addon.race.servant.azrael;

public class AngelThirdAzraelRace extends AzraelRace {

    @Override
    public Path path() {
        return Path.ANGEL;
    }

    @Override
    public int stage() {
        return 3;
    }
}
