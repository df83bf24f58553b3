// Stand-in for the host class net.neoforged.neoforge.event.level.BlockDropsEvent: only the members this project calls.
package net.neoforged.neoforge.event.level;

public class BlockDropsEvent {
}
