/*
 * Old Man road Azrael at stage 2, adding PROTECTION_OF_FATE and SHIELD_OF_FATE to learnable
 * skills.
 */
package org.cyvitix.fate_tensura_addon.race.servant.azrael;

/** Azrael (Old Man road), stage 2. */
public class OldManSecondAzraelRace extends AzraelRace {

    @Override
    public Path path() {
        return Path.OLD_MAN;
    }

    @Override
    public int stage() {
        return 2;
    }
}
