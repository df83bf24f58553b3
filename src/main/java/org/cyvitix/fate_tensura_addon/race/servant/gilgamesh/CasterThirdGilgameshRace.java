/*
 * Caster-path Gilgamesh race at stage 3, the stage that adds the magical wand skill.
 */
package org.cyvitix.fate_tensura_addon.race.servant.gilgamesh;

public class CasterThirdGilgameshRace extends GilgameshRace {
    @Override
    public Path path() {
        return Path.CASTER;
    }

    @Override
    public int stage() {
        return 3;
    }
}
