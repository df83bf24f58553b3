// Stand-in for the host class net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent: only the members this project calls.
package net.neoforged.neoforge.event.entity;

public class RegisterSpawnPlacementsEvent {
    public static class Operation {
    }
}
