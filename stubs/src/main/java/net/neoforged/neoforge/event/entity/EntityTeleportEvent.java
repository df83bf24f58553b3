// Stand-in for the host class net.neoforged.neoforge.event.entity.EntityTeleportEvent: only the members this project calls.
package net.neoforged.neoforge.event.entity;

public class EntityTeleportEvent {
    public static class SpreadPlayersCommand {
    }
    public static class TeleportCommand {
    }
}
