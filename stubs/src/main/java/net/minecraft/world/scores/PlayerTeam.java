// Stand-in for Minecraft's PlayerTeam: a named scoreboard team (the scoreboard knows who is on it).
package net.minecraft.world.scores;

public class PlayerTeam extends Team {
    private final String name;

    public PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
