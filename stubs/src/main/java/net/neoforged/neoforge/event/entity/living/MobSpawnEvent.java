// Stand-in for the host class net.neoforged.neoforge.event.entity.living.MobSpawnEvent: only the members this project calls.
package net.neoforged.neoforge.event.entity.living;

public class MobSpawnEvent {
    public static class PositionCheck {
        public static class Result {
        }
    }
}
