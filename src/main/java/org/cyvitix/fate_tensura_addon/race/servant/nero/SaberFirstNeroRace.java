/*
 * Saber stage 1; common set plus IMPERIAL_PRIVILEGE_EX, evolving only to Saber Second.
 */
package org.cyvitix.fate_tensura_addon.race.servant.nero;

/** Saber path, First stage. */
public class SaberFirstNeroRace extends NeroRace {
    @Override public Path path() { return Path.SABER; }
    @Override public int stage() { return 1; }
}
