package org.cyvitix.fate_tensura_addon.race.servant.azrael;

/** Azrael (Angel road), stage 4 – the final evolution. */
public class AngelLastAzraelRace extends AzraelRace {

    @Override
    public Path path() {
        return Path.ANGEL;
    }

    /**
     * Stage 4 has no next evolution and swaps in Si Zabaniya.
     */
    @Override
    public int stage() {
        return 4;
    }
}
