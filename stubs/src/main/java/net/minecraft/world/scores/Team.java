// Stand-in for Minecraft's Team: a scoreboard team; members of the same team are allies.
package net.minecraft.world.scores;

public abstract class Team {
    public boolean isAlliedTo(Team other) {
        return other == this;
    }
}
