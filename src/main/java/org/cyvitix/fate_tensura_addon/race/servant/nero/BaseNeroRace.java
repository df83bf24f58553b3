package org.cyvitix.fate_tensura_addon.race.servant.nero;

/**
 * Base Nero; evolves into the First stage of any of the three paths.
 */
public class BaseNeroRace extends NeroRace {
    /**
     * Saber makes the base stage get the common non-Beast skill set.
     */
    @Override public Path path() { return Path.SABER; }
    @Override public int stage() { return 0; }
}
