/*
 * Beast stage 2; adds NUMBER_OF_THE_BEAST and evolves only to Beast Third.
 */
package org.cyvitix.fate_tensura_addon.race.servant.nero;

/** Beast path, Second stage. */
public class BeastSecondNeroRace extends NeroRace {
    @Override public Path path() { return Path.BEAST; }
    @Override public int stage() { return 2; }
}
