// Stand-in for the host class net.neoforged.neoforge.event.tick.EntityTickEvent: only the members this project calls.
package net.neoforged.neoforge.event.tick;

public class EntityTickEvent {
    public static class Post {
    }
    public static class Pre {
    }
}
