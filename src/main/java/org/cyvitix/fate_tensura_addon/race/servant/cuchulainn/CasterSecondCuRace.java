/*
 * Caster stage 2, with casterMagusStage 2: CuRace reads config CasterSecond, adds Battle
 * Continuation or a kept skill, and evolves to stage 3.
 */
package org.cyvitix.fate_tensura_addon.race.servant.cuchulainn;

public class CasterSecondCuRace extends CuRace {
    @Override
    public Path path() {
        return Path.CASTER;
    }

    @Override
    public int stage() {
        return 2;
    }

    @Override
    public int casterMagusStage() {
        return 2;
    }
}
