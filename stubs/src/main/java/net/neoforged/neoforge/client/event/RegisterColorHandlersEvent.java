// Stand-in for the host class net.neoforged.neoforge.client.event.RegisterColorHandlersEvent: only the members this project calls.
package net.neoforged.neoforge.client.event;

public class RegisterColorHandlersEvent {
    public static class Block {
    }
}
