// Stand-in for the host class net.neoforged.neoforge.client.event.RenderFrameEvent: only the members this project calls.
package net.neoforged.neoforge.client.event;

public class RenderFrameEvent {
    public static class Pre {
    }
}
