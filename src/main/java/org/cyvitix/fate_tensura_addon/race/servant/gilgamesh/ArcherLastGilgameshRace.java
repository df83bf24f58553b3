/*
 * Archer-path Gilgamesh race at stage 4, the final stage, so it has no further evolutions.
 */
package org.cyvitix.fate_tensura_addon.race.servant.gilgamesh;

public class ArcherLastGilgameshRace extends GilgameshRace {
    @Override
    public Path path() {
        return Path.ARCHER;
    }

    @Override
    public int stage() {
        return 4;
    }
}
