// Stand-in for the host class net.minecraft.world.level.Level: only the members this project calls.
package net.minecraft.world.level;

public class Level {
    public static class ExplosionInteraction {
    }
}
