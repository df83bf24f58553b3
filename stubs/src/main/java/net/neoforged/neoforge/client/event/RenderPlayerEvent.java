// Stand-in for the host class net.neoforged.neoforge.client.event.RenderPlayerEvent: only the members this project calls.
package net.neoforged.neoforge.client.event;

public class RenderPlayerEvent {
    public static class Post {
    }
    public static class Pre {
    }
}
