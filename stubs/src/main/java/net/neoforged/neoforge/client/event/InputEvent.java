// Stand-in for the host class net.neoforged.neoforge.client.event.InputEvent: only the members this project calls.
package net.neoforged.neoforge.client.event;

public class InputEvent {
    public static class InteractionKeyMappingTriggered {
    }
    public static class Key {
    }
    public static class MouseScrollingEvent {
    }
}
