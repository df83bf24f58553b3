/*
 * Old Man road Azrael at stage 3, adding Evening Bell, or its dust form once held.
 */
package org.cyvitix.fate_tensura_addon.race.servant.azrael;

/** Azrael (Old Man road), stage 3. */
public class OldManThirdAzraelRace extends AzraelRace {

    @Override
    public Path path() {
        return Path.OLD_MAN;
    }

    @Override
    public int stage() {
        return 3;
    }
}
