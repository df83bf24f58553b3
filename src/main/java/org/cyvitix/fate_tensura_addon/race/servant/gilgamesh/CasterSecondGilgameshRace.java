/*
 * Caster-path Gilgamesh race at stage 2, which evolves into caster stage 3.
 */
package org.cyvitix.fate_tensura_addon.race.servant.gilgamesh;

public class CasterSecondGilgameshRace extends GilgameshRace {
    @Override
    public Path path() {
        return Path.CASTER;
    }

    @Override
    public int stage() {
        return 2;
    }
}
