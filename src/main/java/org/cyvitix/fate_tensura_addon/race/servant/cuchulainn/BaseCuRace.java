package org.cyvitix.fate_tensura_addon.race.servant.cuchulainn;

/**
 * The unawakened base form from which the Lancer, Caster and Berserker lines branch.
 */
public class BaseCuRace extends CuRace {

    /**
     * At stage 0 this path only matters for requirements and rewards, where LANCER means defaults.
     */
    @Override
    public Path path() {
        return Path.LANCER;
    }

    @Override
    public int stage() {
        return 0;
    }
}
