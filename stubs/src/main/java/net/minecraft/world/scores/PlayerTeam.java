// Stand-in for Minecraft's PlayerTeam: a named scoreboard team and the scoreboard names of its members.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class PlayerTeam extends Team {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();

    public PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The members' scoreboard names (the scoreboard keeps this in step with its own map). */
    public Collection<String> getPlayers() {
        return players;
    }
}
