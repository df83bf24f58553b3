// Stand-in for Minecraft's Scoreboard: its teams by name, and the one team each scoreboard name (a player's
// name, another entity's UUID) is on.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    /** The team of that name, or null. */
    public PlayerTeam getPlayerTeam(String name) {
        return teams.get(name);
    }

    /** A new empty team; a name can be taken only once. */
    public PlayerTeam addPlayerTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    public Collection<PlayerTeam> getPlayerTeams() {
        return teams.values();
    }

    /** Puts the member on the team, leaving any team it was on; false when it already is on it. */
    public boolean addPlayerToTeam(String member, PlayerTeam team) {
        return teamsByPlayer.put(member, team) != team;
    }

    /** The team the member is on, or null. */
    public PlayerTeam getPlayersTeam(String member) {
        return teamsByPlayer.get(member);
    }
}
