/*
 * Lancer stage 2: CuRace reads config LancerSecond, and its sole next evolution is Lancer stage 3.
 */
package org.cyvitix.fate_tensura_addon.race.servant.cuchulainn;

public class LancerSecondCuRace extends CuRace {
    @Override
    public Path path() {
        return Path.LANCER;
    }

    @Override
    public int stage() {
        return 2;
    }
}
