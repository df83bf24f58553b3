// Stand-in for the host class net.neoforged.neoforge.event.tick.LevelTickEvent: only the members this project calls.
package net.neoforged.neoforge.event.tick;

public class LevelTickEvent {
    public static class Post {
    }
    public static class Pre {
    }
}
