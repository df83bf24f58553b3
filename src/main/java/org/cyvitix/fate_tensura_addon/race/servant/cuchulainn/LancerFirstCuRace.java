/*
 * Lancer stage 1: CuRace reads config LancerFirst, adds Gae Bolg, and uses the default evolution
 * requirements.
 */
package org.cyvitix.fate_tensura_addon.race.servant.cuchulainn;

public class LancerFirstCuRace extends CuRace {
    @Override
    public Path path() {
        return Path.LANCER;
    }

    @Override
    public int stage() {
        return 1;
    }
}
