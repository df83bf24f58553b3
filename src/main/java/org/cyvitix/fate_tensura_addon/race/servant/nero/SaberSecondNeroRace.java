/*
 * Saber stage 2; adds STARS_IN_HEAVEN and FLOWER_OF_EARTH to the common set.
 */
package org.cyvitix.fate_tensura_addon.race.servant.nero;

/** Saber path, Second stage. */
public class SaberSecondNeroRace extends NeroRace {
    @Override public Path path() { return Path.SABER; }
    @Override public int stage() { return 2; }
}
