/*
 * Caster-path Gilgamesh race at stage 1, so casterMagusStage reports 1 for it.
 */
package org.cyvitix.fate_tensura_addon.race.servant.gilgamesh;

public class CasterFirstGilgameshRace extends GilgameshRace {
    @Override
    public Path path() {
        return Path.CASTER;
    }

    @Override
    public int stage() {
        return 1;
    }
}
