// Stand-in for the host class net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent: only the members this project calls.
package net.neoforged.neoforge.capabilities;

public class RegisterCapabilitiesEvent {
}
