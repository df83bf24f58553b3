// Stand-in for the host class net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent: only the members this project calls.
package net.neoforged.neoforge.client.event;

public class RegisterDimensionSpecialEffectsEvent {
}
