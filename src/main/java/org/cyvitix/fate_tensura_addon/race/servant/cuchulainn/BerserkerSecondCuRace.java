/*
 * Berserker stage 2: CuRace reads config BerserkerSecond, adds Battle Continuation or a kept
 * skill, and evolves to stage 3.
 */
package org.cyvitix.fate_tensura_addon.race.servant.cuchulainn;

public class BerserkerSecondCuRace extends CuRace {
    @Override
    public Path path() {
        return Path.BERSERKER;
    }

    @Override
    public int stage() {
        return 2;
    }
}
