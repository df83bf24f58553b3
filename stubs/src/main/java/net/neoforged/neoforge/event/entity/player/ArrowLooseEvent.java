// Stand-in for the host class net.neoforged.neoforge.event.entity.player.ArrowLooseEvent: only the members this project calls.
package net.neoforged.neoforge.event.entity.player;

public class ArrowLooseEvent {
}
