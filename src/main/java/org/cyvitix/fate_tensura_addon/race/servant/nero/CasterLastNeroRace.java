/*
 * Caster stage 4, terminal; grants LAUDATUM_DOMUS_ILLUSTRIS, offers no further evolution.
 */
package org.cyvitix.fate_tensura_addon.race.servant.nero;

/** Caster path, Last stage. */
public class CasterLastNeroRace extends NeroRace {
    @Override public Path path() { return Path.CASTER; }
    @Override public int stage() { return 4; }

    /**
     * Kept equal to stage(), so both report 4.
     */
    @Override
    public int casterMagusStage() { return 4; }
}
