/*
 * Lancer stage 3: CuRace reads config LancerThird, adds At The Well or Disengage, and evolves to
 * Lancer stage 4.
 */
package org.cyvitix.fate_tensura_addon.race.servant.cuchulainn;

public class LancerThirdCuRace extends CuRace {
    @Override
    public Path path() {
        return Path.LANCER;
    }

    @Override
    public int stage() {
        return 3;
    }
}
