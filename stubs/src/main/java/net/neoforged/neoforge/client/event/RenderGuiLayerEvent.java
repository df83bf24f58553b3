// Stand-in for the host class net.neoforged.neoforge.client.event.RenderGuiLayerEvent: only the members this project calls.
package net.neoforged.neoforge.client.event;

public class RenderGuiLayerEvent {
    public static class Pre {
    }
}
