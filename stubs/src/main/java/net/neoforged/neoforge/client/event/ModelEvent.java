// Stand-in for the host class net.neoforged.neoforge.client.event.ModelEvent: only the members this project calls.
package net.neoforged.neoforge.client.event;

public class ModelEvent {
    public static class RegisterAdditional {
    }
}
