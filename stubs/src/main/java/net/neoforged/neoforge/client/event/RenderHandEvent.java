// Stand-in for the host class net.neoforged.neoforge.client.event.RenderHandEvent: only the members this project calls.
package net.neoforged.neoforge.client.event;

public class RenderHandEvent {
}
