/*
 * Stage 0 Gilgamesh race that reports the archer path but can evolve into stage 1 of either path.
 */
package org.cyvitix.fate_tensura_addon.race.servant.gilgamesh;

public class BaseGilgameshRace extends GilgameshRace {
    @Override
    public Path path() {
        return Path.ARCHER;
    }

    @Override
    public int stage() {
        return 0;
    }
}
