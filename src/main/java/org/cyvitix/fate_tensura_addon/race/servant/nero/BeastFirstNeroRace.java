/*
 * Beast stage 1; evolving onward weighs max magicule plus aura and grail corruption equally.
 */
package org.cyvitix.fate_tensura_addon.race.servant.nero;

/** Beast path, First stage. */
public class BeastFirstNeroRace extends NeroRace {
    @Override public Path path() { return Path.BEAST; }
    @Override public int stage() { return 1; }
}
