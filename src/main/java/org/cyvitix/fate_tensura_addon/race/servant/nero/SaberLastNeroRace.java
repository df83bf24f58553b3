/*
 * Saber stage 4, terminal; grants AESTUS_DOMUS_AUREA and offers no further evolution.
 */
package org.cyvitix.fate_tensura_addon.race.servant.nero;

/** Saber path, Last stage. */
public class SaberLastNeroRace extends NeroRace {
    @Override public Path path() { return Path.SABER; }
    @Override public int stage() { return 4; }
}
