// Stand-in for the host class net.neoforged.neoforge.event.entity.player.PlayerContainerEvent: only the members this project calls.
package net.neoforged.neoforge.event.entity.player;

public class PlayerContainerEvent {
    public static class Close {
    }
    public static class Open {
    }
}
