/*
 * Saber stage 3; adds LOVE_TO_THE_PEOPLE and INVICTUS_SPIRITUS before Saber Last.
 */
package org.cyvitix.fate_tensura_addon.race.servant.nero;

/** Saber path, Third stage. */
public class SaberThirdNeroRace extends NeroRace {
    @Override public Path path() { return Path.SABER; }
    @Override public int stage() { return 3; }
}
