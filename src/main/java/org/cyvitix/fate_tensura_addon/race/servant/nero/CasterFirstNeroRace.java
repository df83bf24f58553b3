/*
 * Caster stage 1, configured by the NeroConfig field named CasterFirst.
 */
package org.cyvitix.fate_tensura_addon.race.servant.nero;

/** Caster path, First stage. */
public class CasterFirstNeroRace extends NeroRace {
    @Override public Path path() { return Path.CASTER; }
    @Override public int stage() { return 1; }

    /**
     * Matches stage(), so both report 1 for this tier.
     */
    @Override
    public int casterMagusStage() { return 1; }
}
