/*
 * Berserker stage 1, so CuRace reads config field BerserkerFirst and applies its EP and Corrupted
 * Grail evolution requirements.
 */
package org.cyvitix.fate_tensura_addon.race.servant.cuchulainn;

public class BerserkerFirstCuRace extends CuRace {
    @Override
    public Path path() {
        return Path.BERSERKER;
    }

    @Override
    public int stage() {
        return 1;
    }
}
