// Stand-in for the host class net.neoforged.neoforge.client.event.RenderLevelStageEvent: only the members this project calls.
package net.neoforged.neoforge.client.event;

public class RenderLevelStageEvent {
    public static class Stage {
    }
}
