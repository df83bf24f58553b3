// Stand-in for the host class net.neoforged.neoforge.client.event.ViewportEvent: only the members this project calls.
package net.neoforged.neoforge.client.event;

public class ViewportEvent {
    public static class ComputeFogColor {
    }
    public static class RenderFog {
    }
}
