// Stand-in for the host class net.neoforged.neoforge.event.level.BlockEvent: only the members this project calls.
package net.neoforged.neoforge.event.level;

public class BlockEvent {
    public static class BreakEvent {
    }
    public static class EntityPlaceEvent {
    }
}
