/*
 * Final Caster stage, with casterMagusStage 4: CuRace reads config CasterLast, adds Wicker Man,
 * and getNextEvolutions returns an empty list.
 */
package org.cyvitix.fate_tensura_addon.race.servant.cuchulainn;

public class CasterLastCuRace extends CuRace {
    @Override
    public Path path() {
        return Path.CASTER;
    }

    @Override
    public int stage() {
        return 4;
    }

    @Override
    public int casterMagusStage() {
        return 4;
    }
}
