/*
 * Archer-path Gilgamesh race at stage 3, the first stage where a mastered charisma can be
 * upgraded.
 */
package org.cyvitix.fate_tensura_addon.race.servant.gilgamesh;

public class ArcherThirdGilgameshRace extends GilgameshRace {
    @Override
    public Path path() {
        return Path.ARCHER;
    }

    @Override
    public int stage() {
        return 3;
    }
}
