/*
 * Caster stage 2; adds NERO_TERRITORY_CREATION and ITEM_CONSTRUCTION_ODD to the common set.
 */
package org.cyvitix.fate_tensura_addon.race.servant.nero;

/** Caster path, Second stage. */
public class CasterSecondNeroRace extends NeroRace {
    @Override public Path path() { return Path.CASTER; }
    @Override public int stage() { return 2; }

    /**
     * Kept equal to stage(), so both report 2.
     */
    @Override
    public int casterMagusStage() { return 2; }
}
