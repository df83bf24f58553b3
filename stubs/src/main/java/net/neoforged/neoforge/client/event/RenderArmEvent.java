// Stand-in for the host class net.neoforged.neoforge.client.event.RenderArmEvent: only the members this project calls.
package net.neoforged.neoforge.client.event;

public class RenderArmEvent {
}
