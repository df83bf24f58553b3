// Stand-in for ManasCore's Races: what an entity's race storage offers.
package io.github.manasmods.manascore.race.api;

import java.util.Optional;

public interface Races {
    Optional<ManasRaceInstance> getRace();

    /** Gives the entity the race; {@code evolution} marks it as evolving from the race it had. */
    void setRace(ManasRace race, boolean evolution);
}
