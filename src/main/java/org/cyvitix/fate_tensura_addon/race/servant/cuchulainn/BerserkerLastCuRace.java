/*
 * Final Berserker stage, with casterMagusStage 1: CuRace reads config BerserkerLast, adds Gae Bolg
 * Carnage and Curruid Coinchenn, and offers no further evolution.
 */
package org.cyvitix.fate_tensura_addon.race.servant.cuchulainn;

public class BerserkerLastCuRace extends CuRace {
    @Override
    public Path path() {
        return Path.BERSERKER;
    }

    @Override
    public int stage() {
        return 4;
    }

    @Override
    public int casterMagusStage() {
        return 1;
    }
}
