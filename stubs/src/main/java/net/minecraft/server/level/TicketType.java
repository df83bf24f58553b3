// Stand-in for the host class net.minecraft.server.level.TicketType: only the members this project calls.
package net.minecraft.server.level;

public class TicketType {
}
