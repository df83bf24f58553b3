// Stand-in for the host class net.neoforged.neoforge.event.entity.player.PlayerEvent: only the members this project calls.
package net.neoforged.neoforge.event.entity.player;

public class PlayerEvent {
    public static class BreakSpeed {
    }
    public static class Clone {
    }
    public static class ItemCraftedEvent {
    }
    public static class NameFormat {
    }
    public static class PlayerChangedDimensionEvent {
    }
    public static class PlayerLoggedInEvent {
    }
    public static class PlayerLoggedOutEvent {
    }
    public static class PlayerRespawnEvent {
    }
    public static class StartTracking {
    }
    public static class TabListNameFormat {
    }
}
