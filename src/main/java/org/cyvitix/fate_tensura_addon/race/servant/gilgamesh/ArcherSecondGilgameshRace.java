/*
 * Archer-path Gilgamesh race at stage 2, reached from stage 1 and evolving into stage 3.
 */
package org.cyvitix.fate_tensura_addon.race.servant.gilgamesh;

public class ArcherSecondGilgameshRace extends GilgameshRace {
    @Override
    public Path path() {
        return Path.ARCHER;
    }

    @Override
    public int stage() {
        return 2;
    }
}
