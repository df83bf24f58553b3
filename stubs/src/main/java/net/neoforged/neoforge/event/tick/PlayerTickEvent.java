// Stand-in for the host class net.neoforged.neoforge.event.tick.PlayerTickEvent: only the members this project calls.
package net.neoforged.neoforge.event.tick;

public class PlayerTickEvent {
    public static class Post {
    }
    public static class Pre {
    }
}
