// Stand-in for Minecraft's TicketType: a reason for keeping chunks loaded, typed by its key.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;

public final class TicketType<T> {
    public static final TicketType<BlockPos> PORTAL = new TicketType<>("portal");

    private final String name;

    private TicketType(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
