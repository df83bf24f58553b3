// Stand-in for the host class net.neoforged.neoforge.event.entity.player.CriticalHitEvent: only the members this project calls.
package net.neoforged.neoforge.event.entity.player;

public class CriticalHitEvent {
}
