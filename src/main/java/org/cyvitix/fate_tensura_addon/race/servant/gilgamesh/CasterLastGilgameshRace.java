/*
 * Caster-path Gilgamesh race at stage 4, the last stage, so it has no next evolution.
 */
package org.cyvitix.fate_tensura_addon.race.servant.gilgamesh;

public class CasterLastGilgameshRace extends GilgameshRace {
    @Override
    public Path path() {
        return Path.CASTER;
    }

    @Override
    public int stage() {
        return 4;
    }
}
