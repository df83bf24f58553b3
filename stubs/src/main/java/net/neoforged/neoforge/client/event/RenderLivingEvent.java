// Stand-in for the host class net.neoforged.neoforge.client.event.RenderLivingEvent: only the members this project calls.
package net.neoforged.neoforge.client.event;

public class RenderLivingEvent {
    public static class Post<T, U> {
    }
    public static class Pre<T, U> {
    }
}
