// Stand-in for the host class net.neoforged.neoforge.event.EventHooks: only the members this project calls.
package net.neoforged.neoforge.event;

public class EventHooks {
}
