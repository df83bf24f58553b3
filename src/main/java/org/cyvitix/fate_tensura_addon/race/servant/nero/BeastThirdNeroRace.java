/*
 * Beast stage 3; adds SEVEN_CROWNS_OF_THE_BEAST and evolves only to Beast Last.
 */
package org.cyvitix.fate_tensura_addon.race.servant.nero;

/** Beast path, Third stage. */
public class BeastThirdNeroRace extends NeroRace {
    @Override public Path path() { return Path.BEAST; }
    @Override public int stage() { return 3; }
}
