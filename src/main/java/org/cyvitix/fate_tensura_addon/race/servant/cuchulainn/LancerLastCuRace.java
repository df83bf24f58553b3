/*
 * Final Lancer stage, with casterMagusStage 1: CuRace reads config LancerLast, adds Gae Bolg
 * Barbed, and offers no further evolution.
 */
package org.cyvitix.fate_tensura_addon.race.servant.cuchulainn;

public class LancerLastCuRace extends CuRace {
    @Override
    public Path path() {
        return Path.LANCER;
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
