// Stand-in for the host class net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent: only the members this project calls.
package net.neoforged.neoforge.network.event;

public class RegisterPayloadHandlersEvent {
}
