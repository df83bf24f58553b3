/*
 * Archer-path Gilgamesh race at stage 1, which evolves into the archer stage 2 race.
 */
package org.cyvitix.fate_tensura_addon.race.servant.gilgamesh;

public class ArcherFirstGilgameshRace extends GilgameshRace {
    @Override
    public Path path() {
        return Path.ARCHER;
    }

    @Override
    public int stage() {
        return 1;
    }
}
