// Stand-in for the host class net.minecraft.world.level.GameRules: only the members this project calls.
package net.minecraft.world.level;

public class GameRules {
    public static class BooleanValue {
    }
    public static class Category {
    }
    public static class Key<T> {
    }
}
