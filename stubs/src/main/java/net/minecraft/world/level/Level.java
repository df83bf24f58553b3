// Stand-in for the host class net.minecraft.world.level.Level: only the members this project calls.
package net.minecraft.world.level;

public abstract class Level implements LevelAccessor {
    public static class ExplosionInteraction {
    }
}
