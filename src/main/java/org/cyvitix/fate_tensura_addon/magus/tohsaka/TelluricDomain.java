package org.cyvitix.fate_tensura_addon.magus.tohsaka;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

import org.cyvitix.fate_tensura_addon.magus.MagusFamily;
import org.cyvitix.fate_tensura_addon.magus.workshop.Workshops;
import org.jetbrains.annotations.Nullable;

/**
 * The area around a Tohsaka player's own workshop of grade 4 or higher.
 */
public final class TelluricDomain {

    private TelluricDomain() {
    }

    public static final double RADIUS = 64;

    public static final double REGEN = 0.01;

    /** Whether the point lies within {@link #RADIUS} of the workshop core, horizontally. */
    public static boolean inside(Workshops.Entry entry, double x, double z) {
        // The 0.5 offsets measure from the centre of the core block.
        double dx = x - (entry.core().getX() + 0.5);
        double dz = z - (entry.core().getZ() + 0.5);
        // Compared squared to avoid a root: 64 × 64 = 4096.
        return dx * dx + dz * dz <= RADIUS * RADIUS;
    }

    /** The player's own qualifying Tohsaka workshop whose domain they stand in, or null. */
    @Nullable
    public static Workshops.Entry of(ServerLevel level, Player player) {
        // Workshop entries store the dimension as its location string, so it is compared in that
        // form.
        String dim = level.dimension().location().toString();
        for (Workshops.Entry entry : Workshops.all(level.getServer())) {
            // The first matching workshop is returned when several qualify.
            if (entry.family() == MagusFamily.TOHSAKA
                    && entry.grade() >= 4
                    && entry.owner().equals(player.getUUID())
                    && entry.dimension().equals(dim)
                    && inside(entry, player.getX(), player.getZ())) return entry;
        }
        return null;
    }
}
