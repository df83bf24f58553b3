/*
 * Old Man road Azrael at stage 1; its evolution rewards forget ANGELIC_BODY and two plain Azrael
 * skills.
 */
package org.cyvitix.fate_tensura_addon.race.servant.azrael;

/** Azrael (Old Man road), stage 1. */
public class OldManFirstAzraelRace extends AzraelRace {

    @Override
    public Path path() {
        return Path.OLD_MAN;
    }

    @Override
    public int stage() {
        return 1;
    }
}
