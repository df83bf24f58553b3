package org.cyvitix.fate_tensura_addon.race.servant.azrael;

/** Azrael before a road is picked. */
public class BaseAzraelRace extends AzraelRace {

    /**
     * This only fills the contract. path(entity) returns null at stage 0.
     */
    @Override
    public Path path() {
        return Path.OLD_MAN;
    }

    @Override
    public int stage() {
        return 0;
    }
}
