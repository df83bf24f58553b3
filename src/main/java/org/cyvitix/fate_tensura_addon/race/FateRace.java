package org.cyvitix.fate_tensura_addon.race;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.tensura.race.TensuraRace;

/**
 * Common base for the addon's races.
 */
public abstract class FateRace extends TensuraRace {
    /**
     * The difficulty is passed unchanged to TensuraRace; this base adds no state of its own.
     */
    public FateRace(ManasRace.Difficulty difficulty) {
        super(difficulty);
    }

    /** Whether this race is a servant race; false unless overridden. */
    public boolean isServant() {
        // Callers can ask any FateRace this question without an instanceof check.
        return false;
    }
}
