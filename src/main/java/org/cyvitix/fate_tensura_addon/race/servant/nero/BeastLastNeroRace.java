/*
 * Beast stage 4, terminal: no further evolutions, so the default evolution is null.
 */
package org.cyvitix.fate_tensura_addon.race.servant.nero;

/** Beast path, Last stage. */
public class BeastLastNeroRace extends NeroRace {
    @Override public Path path() { return Path.BEAST; }
    @Override public int stage() { return 4; }
}
