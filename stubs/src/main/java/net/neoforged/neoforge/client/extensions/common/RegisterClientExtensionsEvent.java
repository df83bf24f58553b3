// Stand-in for the host class net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent: only the members this project calls.
package net.neoforged.neoforge.client.extensions.common;

public class RegisterClientExtensionsEvent {
}
