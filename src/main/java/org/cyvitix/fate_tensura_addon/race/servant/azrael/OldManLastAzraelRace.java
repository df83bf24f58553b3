package org.cyvitix.fate_tensura_addon.race.servant.azrael;

/** Azrael (Old Man road), stage 4 – the final evolution. */
public class OldManLastAzraelRace extends AzraelRace {

    @Override
    public Path path() {
        return Path.OLD_MAN;
    }

    /**
     * Stage 4 ends the road: no next evolution, and At the Boundary is unlocked.
     */
    @Override
    public int stage() {
        return 4;
    }
}
