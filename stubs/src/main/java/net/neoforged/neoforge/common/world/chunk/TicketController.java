// Stand-in for the host class net.neoforged.neoforge.common.world.chunk.TicketController: only the members this project calls.
package net.neoforged.neoforge.common.world.chunk;

public class TicketController {
}
