/*
 * Caster stage 3; adds SEVEN_CROWN and INVICTUS_SPIRITUS, evolving only to Caster Last.
 */
package org.cyvitix.fate_tensura_addon.race.servant.nero;

/** Caster path, Third stage. */
public class CasterThirdNeroRace extends NeroRace {
    @Override public Path path() { return Path.CASTER; }
    @Override public int stage() { return 3; }

    /**
     * Kept equal to stage(), so both report 3.
     */
    @Override
    public int casterMagusStage() { return 3; }
}
