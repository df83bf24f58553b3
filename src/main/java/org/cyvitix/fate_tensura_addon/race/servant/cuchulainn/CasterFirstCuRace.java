/*
 * Caster stage 1, with casterMagusStage 1: CuRace reads config CasterFirst and applies its EP and
 * ten-mastered-Magecraft evolution requirements.
 */
package org.cyvitix.fate_tensura_addon.race.servant.cuchulainn;

public class CasterFirstCuRace extends CuRace {
    @Override
    public Path path() {
        return Path.CASTER;
    }

    @Override
    public int stage() {
        return 1;
    }

    @Override
    public int casterMagusStage() {
        return 1;
    }
}
