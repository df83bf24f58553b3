/*
 * Caster stage 3, with casterMagusStage 3: CuRace reads config CasterThird, adds At The Well if
 * learned or else Disengage, then evolves to stage 4.
 */
package org.cyvitix.fate_tensura_addon.race.servant.cuchulainn;

public class CasterThirdCuRace extends CuRace {
    @Override
    public Path path() {
        return Path.CASTER;
    }

    @Override
    public int stage() {
        return 3;
    }

    @Override
    public int casterMagusStage() {
        return 3;
    }
}
