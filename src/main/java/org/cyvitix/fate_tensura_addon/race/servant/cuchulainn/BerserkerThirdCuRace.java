/*
 * Berserker stage 3: CuRace reads config BerserkerThird, adds Madness of the Spirit, and evolves
 * to the Last stage.
 */
package org.cyvitix.fate_tensura_addon.race.servant.cuchulainn;

public class BerserkerThirdCuRace extends CuRace {
    @Override
    public Path path() {
        return Path.BERSERKER;
    }

    @Override
    public int stage() {
        return 3;
    }
}
