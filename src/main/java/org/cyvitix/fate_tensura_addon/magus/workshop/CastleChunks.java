package org.cyvitix.fate_tensura_addon.magus.workshop;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;

/**
 * Keeps the chunks around a castle core force-loaded.
 *
 * <p>The {@link TicketController} reclaims the tickets after a server restart, and its validator
 * drops the tickets of a core once its {@link Workshops} entry is gone.
 */
public final class CastleChunks {

    public static final TicketController CONTROLLER = new TicketController(
            ResourceLocation.fromNamespaceAndPath("fate_tensura_addon", "castle"),
            (level, helper) -> {
                String dim = level.dimension().location().toString();
                // The validator checks every core that still holds tickets after a reload. A
                // ticket survives only if a Workshops entry matches both the dimension string and
                // the exact core position.
                for (BlockPos core : helper.getBlockTickets().keySet()) {
                    boolean stands = Workshops.all(level.getServer()).stream()
                            .anyMatch(e -> e.dimension().equals(dim) && e.core().equals(core));
                    if (!stands) {
                        helper.removeAllTickets(core);
                    }
                }
            });

    public static final int RADIUS = 64;

    private CastleChunks() {
    }

    /** Mod-bus: hand the controller to the world. */
    public static void register(RegisterTicketControllersEvent event) {
        event.register(CONTROLLER);
    }

    /**
     * Adds ({@code hold} true) or removes ({@code hold} false) ticking force-load tickets for every
     * chunk within five chunks of the core's chunk.
     */
    public static void hold(ServerLevel level, BlockPos core, boolean hold) {
        // >> 4 floors to the chunk coordinate, negatives included: block -1 falls in chunk -1, not
        // 0.
        int cx = core.getX() >> 4;
        int cz = core.getZ() >> 4;
        // A ring of 5 covers 11 × 11 = 121 chunks. Releasing needs the same core and ring, or some
        // tickets are left held.
        int ring = 5;
        for (int dx = -ring; dx <= ring; dx++) {
            for (int dz = -ring; dz <= ring; dz++) {
                // The final true asks for ticking tickets, so entities and blocks keep updating,
                // not just staying loaded.
                CONTROLLER.forceChunk(level, core, cx + dx, cz + dz, hold, true);
            }
        }
    }
}
